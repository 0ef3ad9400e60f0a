package resource;

import com.xiaomi.account.R;

/**
 * Resource ids that the code names through this class; each value is the app's R id of the same resource.
 */
public abstract class LayoutIds {
    public static int fragment_input_register_password = R.layout.page_input_register_password;
}
