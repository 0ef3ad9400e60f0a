package messages;

import com.xiaomi.account.R;

/**
 * Resource ids that the code names through this class; each value is the app's R id of the same resource.
 */
public abstract class AuthMessages {
    public static int cloudStatus1 = R.string.cloudStatus1;
    public static int cloudStatus2 = R.string.cloudStatus2;
    public static int cloudStatus3 = R.string.cloudStatus3;
    public static int cloudStatus4 = R.string.cloudStatus4;
}
