package res;

import com.xiaomi.account.R;

/**
 * Resource ids that the code names through this class; each value is the app's R id of the same resource.
 */
public abstract class CommonResource {
    public static int PASSWORD_LOGIN_PAGE_CLICK_CODE_LOGIN_BUTTON = R.string.PASSWORD_LOGIN_PAGE_CLICK_CODE_LOGIN_BUTTON;
    public static int PASSWORD_LOGIN_PAGE_CLICK_FIND_PASSWORD = R.string.PASSWORD_LOGIN_PAGE_CLICK_FIND_PASSWORD;
    public static int PASSWORD_LOGIN_PAGE_CLICK_LOGIN_BUTTON = R.string.PASSWORD_LOGIN_PAGE_CLICK_LOGIN_BUTTON;
    public static int PASSWORD_LOGIN_PAGE_CLICK_REGISTER = R.string.PASSWORD_LOGIN_PAGE_CLICK_REGISTER;
    public static int PROMPT_LOGIN_LOADING = R.string.PROMPT_LOGIN_LOADING;
    public static int PROMPT_PASSWORD_EMPTY = R.string.PROMPT_PASSWORD_EMPTY;
    public static int PROMPT_PHONE_OR_ID_EMPTY = R.string.PROMPT_PHONE_OR_ID_EMPTY;
    public static int THIRD_PART_ANALYTICS_SCREEN_NAME = R.string.THIRD_PART_ANALYTICS_SCREEN_NAME;
    public static int alert_title = R.string.alert_title;
    public static int default_error_message = R.string.default_error_message;
    public static int inviteSmsMessage = R.string.inviteSmsMessage;
    public static int inviteWechatTitle = R.string.inviteWechatTitle;
    public static int localized_login_error = R.string.localized_login_error;
    public static int network_error = R.string.network_error;
    public static int service_unavailable = R.string.service_unavailable;
}
