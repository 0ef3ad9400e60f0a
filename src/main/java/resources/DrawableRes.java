package resources;

import com.xiaomi.account.R;

/**
 * Resource ids that the code names through this class; each value is the app's R id of the same resource.
 */
public abstract class DrawableRes {
    public static int defaultAvatar = R.drawable.default_avatar;
    public static int placeholderAvatar = R.drawable.placeholder_avatar;
}
