package com.xiaomi.account;

import static org.robolectric.Shadows.shadowOf;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.xiaomi.accountsdk.activate.IActivateService;
import com.xiaomi.accountsdk.activate.IActivateServiceResponse;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The host's stand-in for the phone's SIM activation system service (package com.xiaomi.simactivate.service),
 * which the app binds to learn, per SIM slot, whether the SIM is in and which number it activated. It answers
 * from the SIM the host has (Robolectric's subscription and telephony shadows): a SIM whose subscription gives a
 * line-1 number reads as activated with that number, under a hash of its ICCID. It holds no VKey2 nonces.
 * RobolectricXiaomiAccountApp installs it for the application.
 */
public class HostSimActivateService extends IActivateService.Stub {
    private static final String PACKAGE = "com.xiaomi.simactivate.service";
    private static final int ERROR_NO_VKEY = 1;

    private final Context context;

    private HostSimActivateService(Context context) {
        this.context = context;
    }

    static void install(Application app) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(PACKAGE + ".action.BIND").setPackage(PACKAGE),
                new ComponentName(PACKAGE, PACKAGE + ".SimActivateService"), new HostSimActivateService(app));
    }

    @Override
    public int isSupport(int version, String function) {
        return 0;
    }

    @Override
    public void getActivateInfo(int simIndex, IActivateServiceResponse response) throws RemoteException {
        response.onResult(activateInfo(simIndex));
    }

    @Override
    public void getActivateInfo2(int version, int simIndex, IActivateServiceResponse response, Bundle options)
            throws RemoteException {
        response.onResult(activateInfo(simIndex));
    }

    @Override
    public void getVKey2Nonce(int simIndex, IActivateServiceResponse response) throws RemoteException {
        response.onError(ERROR_NO_VKEY, "no vkey2 on this host");
    }

    /** A SIM with a number is activated already, so activating answers with its activation. */
    @Override
    public void startActivateSim(int simIndex, int featureIndices, String phoneNumber, String source,
                                 IActivateServiceResponse response, int method, boolean enabled) throws RemoteException {
        response.onResult(activateInfo(simIndex));
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private Bundle activateInfo(int slot) {
        Bundle bundle = new Bundle();
        SubscriptionInfo sim = context.getSystemService(SubscriptionManager.class).getActiveSubscriptionInfoForSimSlotIndex(slot);
        bundle.putBoolean("sim_inserted", sim != null);
        if (sim == null) {
            return bundle;
        }
        String phone = context.getSystemService(TelephonyManager.class)
                .createForSubscriptionId(sim.getSubscriptionId()).getLine1Number();
        if (!TextUtils.isEmpty(phone)) {
            bundle.putString("activate_phone", phone);
            bundle.putString("activate_hashed_sim_id", sha1(sim.getIccId()));
        }
        return bundle;
    }

    private static String sha1(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
