/*
 * Returns the FIDO2 options held by the registry of the shared AccountConfigManager instance on
 * each call.
 */
package auth.fido;

import accountconfig.AccountConfigManager;

public abstract class Fido2Access {
    public static Fido2AuthOptions getFido2Options() {
        AccountConfigManager configManager = AccountConfigManager.getInstance();
        return configManager.getRegistry().fido2Options;
    }
}
