package res;

import com.xiaomi.account.R;

/**
 * Resource ids that the code names through this class; each value is the app's R id of the same resource.
 */
public abstract class LayoutIds {
    public static int LAYOUT_PASSWORD_LOGIN_FRAGMENT = R.layout.layout_password_login_fragment;
}
