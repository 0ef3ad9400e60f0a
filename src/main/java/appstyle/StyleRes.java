package appstyle;

import com.xiaomi.account.R;

/**
 * Resource ids that the code names through this class; each value is the app's R id of the same resource.
 */
public abstract class StyleRes {
    public static int AccountAuthDialogTheme = R.style.AccountAuthDialogTheme;
}
