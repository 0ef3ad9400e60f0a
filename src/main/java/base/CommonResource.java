package base;

import com.xiaomi.account.R;

/**
 * Resource ids that the code names through this class; each value is the app's R id of the same resource.
 */
public abstract class CommonResource {
    public static int unknown_error_content = R.string.unknown_error_content;
}
