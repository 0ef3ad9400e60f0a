package res;

import com.xiaomi.account.R;

/**
 * Resource ids that the code names through this class; each value is the app's R id of the same resource.
 */
public abstract class ResourceIds {
    public static int AGREEMENT_VIEW = R.id.AGREEMENT_VIEW;
    public static int BTN_LOGIN = R.id.BTN_LOGIN;
    public static int DIVIDER_1 = R.id.DIVIDER_1;
    public static int DIVIDER_2 = R.id.DIVIDER_2;
    public static int ETGV_LOGIN_ID = R.id.ETGV_LOGIN_ID;
    public static int ETGV_PASSWORD = R.id.ETGV_PASSWORD;
    public static int Flow = R.id.Flow;
    public static int TV_FIND_PASSWORD = R.id.TV_FIND_PASSWORD;
    public static int TV_GOTO_H5_REGISTER = R.id.TV_GOTO_H5_REGISTER;
    public static int TV_VERIFY_CODE_LOGIN = R.id.TV_VERIFY_CODE_LOGIN;
}
