package common;

import com.xiaomi.account.R;

/**
 * Resource ids that the code names through this class; each value is the app's R id of the same resource.
 */
public abstract class CommonResource {
    public static int network_unavailable = R.string.network_unavailable;
    public static int storage_unavailable = R.string.storage_unavailable;
    public static int username_too_long = R.string.username_too_long;
    public static int username_too_short = R.string.username_too_short;
}
