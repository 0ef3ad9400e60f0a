package resources;

import com.xiaomi.account.R;

/**
 * Resource ids that the code names through this class; each value is the app's R id of the same resource.
 */
public abstract class CommonResource {
    public static int agree_button = R.string.agree_button;
    public static int confirm = R.string.confirm;
    public static int localized_login_error = R.string.localized_login_error;
    public static int login_failed = R.string.login_failed;
    public static int network_error = R.string.network_error;
    public static int pass_through_error_message = R.string.pass_through_error_message;
    public static int pass_through_error_title = R.string.pass_through_error_title;
    public static int service_unavailable_message = R.string.service_unavailable_message;
    public static int service_unavailable_title = R.string.service_unavailable_title;
    public static int unknownUserName = R.string.unknownUserName;
}
