package provision;

import com.xiaomi.account.R;

/**
 * Resource ids that the code names through this class; each value is the app's R id of the same resource.
 */
public abstract class ProvisionIds {
    public static int provision_next = R.id.provision_next;
    public static int provision_skip = R.id.provision_skip;
}
