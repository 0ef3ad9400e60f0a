package k5;

import com.xiaomi.account.R;

/**
 * Resource ids that the code names through this class; each value is the app's R id of the same resource.
 */
public abstract class ResourceIds {
    public static int COUNTRY_NAME = R.id.COUNTRY_NAME;
    public static int HELP = R.id.HELP;
}
