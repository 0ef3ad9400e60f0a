package app.resource;

import com.xiaomi.account.R;

/**
 * Resource ids that the code names through this class; each value is the app's R id of the same resource.
 */
public abstract class Drawables {
    public static int notificationLargeIcon = R.drawable.notification_large_icon;
    public static int notificationSmallIcon = R.drawable.notification_small_icon;
}
