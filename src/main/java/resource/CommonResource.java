package resource;

import com.xiaomi.account.R;

/**
 * Resource ids that the code names through this class; each value is the app's R id of the same resource.
 */
public abstract class CommonResource {
    public static int back = R.string.back;
    public static int confirm = R.string.confirm;
    public static int defaultErrorMessage = R.string.defaultErrorMessage;
    public static int loading_register = R.string.loading_register;
    public static int network_unavailable = R.string.network_unavailable;
    public static int password_rule_format = R.string.password_rule_format;
    public static int set_password_page = R.string.set_password_page;
    public static int set_password_title = R.string.set_password_title;
    public static int token_expired = R.string.token_expired;
}
