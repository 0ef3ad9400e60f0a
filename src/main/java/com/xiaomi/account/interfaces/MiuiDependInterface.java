/*
 * Declares device-dependent hooks the account code calls: several checks, a navigation step, a
 * network policy check, signer setup and reading the user-set device name.
 */
package com.xiaomi.account.interfaces;

import android.app.Activity;
import android.content.Context;

public interface MiuiDependInterface {
    public boolean isBoundBankCard(Context context);
    public boolean isMibiInstalled(Activity activity);
    public void gotoMiliCenter(Activity activity);
    public void checkNetworkPolicy(Context context);
    public void initFidSigner();
    public String getUserSetDeviceName(Context context);
}
