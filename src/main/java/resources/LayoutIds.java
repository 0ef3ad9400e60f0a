package resources;

import com.xiaomi.account.R;

/**
 * Resource ids that the code names through this class; each value is the app's R id of the same resource.
 */
public abstract class LayoutIds {
    public static int phoneCardBig = R.layout.phone_card_big;
    public static int phoneCardSmall = R.layout.phone_card_small;
    public static int queryPhoneAccount = R.layout.query_phone_account;
    public static int sns_login_fragment = R.layout.sns_login_fragment;
}
