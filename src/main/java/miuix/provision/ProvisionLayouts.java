package miuix.provision;

import com.xiaomi.account.R;

/**
 * Resource ids that the setup-wizard pages name through this class; each value is the app's R id of the same resource.
 */
public abstract class ProvisionLayouts {
    public static int provision_layout = R.layout.provision_layout;
}
