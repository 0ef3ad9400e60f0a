package k5;

import com.xiaomi.account.R;

/**
 * Resource ids that the code names through this class; each value is the app's R id of the same resource.
 */
public abstract class LayoutIds {
    public static int ACCOUNT_LOGIN_PAGE_HEADER = R.layout.account_login_page_header;
}
