/*
 * Bridges an interface to device services: a secure setting for bank cards, the payment manager,
 * network policy checks, the user-set device name and the FID signer. Each method is a one-step
 * delegate, and the class keeps no state.
 */
package com.xiaomi.account.utils;

import android.app.Activity;
import android.content.Context;
import android.provider.MiuiSettings;
import android.provider.Settings;

import com.xiaomi.account.interfaces.MiuiDependInterface;
import com.xiaomi.accountsdk.utils.FidSigningUtil;

import miui.payment.PaymentManager;

public class MiuiDependImpl implements MiuiDependInterface {
    /**
     * Reads an integer secure setting, and any value above zero counts as bound. A missing setting
     * throws SettingNotFoundException, which is swallowed, so the result is false, as it is for
     * zero or a negative value.
     */
    @Override
    public boolean isBoundBankCard(Context context) {
        boolean bound = false;
        try {
            if (Settings.Secure.getInt(context.getContentResolver(), "key_bank_card_in_ese") > 0) {
                bound = true;
            }
        } catch (Settings.SettingNotFoundException unused) {
        }
        return bound;
    }

    @Override
    public boolean isMibiInstalled(Activity activity) {
        // Both conditions must hold. On a tablet this returns false without asking PaymentManager.
        return !MiuiBuild.IS_TABLET && !PaymentManager.get(activity).isMibiServiceDisabled();
    }

    @Override
    public void gotoMiliCenter(Activity activity) {
        PaymentManager.get(activity).gotoMiliCenter(activity);
    }

    @Override
    public void checkNetworkPolicy(Context context) {
        NetworkPolicyUtils.checkNetworkPolicy(context);
    }

    @Override
    public String getUserSetDeviceName(Context context) {
        return MiuiSettings.System.getDeviceName(context);
    }

    @Override
    public void initFidSigner() {
        // Each call hands a new FidSignerImpl instance to FidSigningUtil.
        FidSigningUtil.setFidSigner(new FidSignerImpl());
    }
}
