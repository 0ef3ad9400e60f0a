package passportres;

import com.xiaomi.account.R;

/**
 * Resource ids that the code names through this class; each value is the app's R id of the same resource.
 */
public abstract class SimDrawables {
    public static int sim1 = R.drawable.sim1;
    public static int sim2 = R.drawable.sim2;
}
