package message;

import com.xiaomi.account.R;

/**
 * Resource ids that the code names through this class; each value is the app's R id of the same resource.
 */
public abstract class AuthMessages {
    public static int AUTH_FAILED = R.string.AUTH_FAILED;
    public static int LOGIN_REQUIRED = R.string.LOGIN_REQUIRED;
}
