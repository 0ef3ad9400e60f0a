package miuix.provision;

import com.xiaomi.account.R;

/**
 * Resource ids that the setup-wizard pages name through this class; each value is the app's R id of the same resource.
 */
public abstract class ProvisionStrings {
    public static int provision_back_description = R.string.provision_back_description;
    public static int provision_next = R.string.provision_next;
    public static int provision_skip = R.string.provision_skip;
}
