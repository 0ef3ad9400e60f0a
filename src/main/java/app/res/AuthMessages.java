package app.res;

import com.xiaomi.account.R;

/**
 * Resource ids that the code names through this class; each value is the app's R id of the same resource.
 */
public abstract class AuthMessages {
    public static int statusOneDescription = R.string.statusOneDescription;
    public static int statusThreeDescription = R.string.statusThreeDescription;
    public static int statusTwoDescription = R.string.statusTwoDescription;
}
