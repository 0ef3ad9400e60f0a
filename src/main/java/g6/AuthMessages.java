package g6;

import com.xiaomi.account.R;

/**
 * Resource ids that the code names through this class; each value is the app's R id of the same resource.
 */
public abstract class AuthMessages {
    public static int CHANNEL_NAME = R.string.CHANNEL_NAME;
    public static int MSG_BG_RESTRICT = R.string.MSG_BG_RESTRICT;
    public static int MSG_HIDDEN_MODE = R.string.MSG_HIDDEN_MODE;
    public static int MSG_MOBILE_RESTRICT = R.string.MSG_MOBILE_RESTRICT;
    public static int TITLE_NOTIFICATION = R.string.TITLE_NOTIFICATION;
}
