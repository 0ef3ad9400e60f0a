package g6;

import com.xiaomi.account.R;

/**
 * Resource ids that the code names through this class; each value is the app's R id of the same resource.
 */
public abstract class AuthIcons {
    public static int SMALL_ICON = R.drawable.small_icon;
}
