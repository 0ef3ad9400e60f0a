package cloud.galrinex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.accountsdk.account.data.MiuiActivatorInfo;
import com.xiaomi.accountsdk.activate.ActivateManager;
import com.xiaomi.phonenum.phone.PhoneInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import broadcast.BroadcastUtils;
import common.Logger;
import sim.SimStateListener;

/**
 * Reads SIM activation data per slot through the activation client. Failures inside the per-slot
 * steps are logged and turned into null or a skipped slot.
 */
public abstract class SimActivateDepend {
    private static final String TAG = "SimActivateDepend";

    /**
     * Returns info only for an inserted SIM with a non-empty phone number, and null otherwise. A
     * failed vkey2 fetch leaves those two fields null without dropping the result.
     */
    public static MiuiActivatorInfo getActivatorInfo(Context context, int slot) {

        ActivateManager.ActivateFuture future = ActivateManager.getInstance(context).startActivateWithDefaults(
                slot, 2, null, false, null, 32);

        if (future == null) {
            Logger.info(TAG, "blockingActivateSim: Null ActivateManagerFuture.");
            return null;
        }
        try {
            // Waits at most 30 s. A timeout surfaces as an exception, which is caught below and
            // yields null.
            Bundle bundle = (Bundle) future.getResult(30000L, TimeUnit.MILLISECONDS);
            if (bundle == null) {
                Logger.info(TAG, "blockingActivateSim: Null ActivateManagerFuture bundle.");
            } else if (!bundle.getBoolean("sim_inserted")) {
                Logger.info(TAG, "blockingActivateSim: SIM not inserted");
            } else {
                String phoneNum = bundle.getString("activate_phone");
                String hashedSimID;
                if (!TextUtils.isEmpty(phoneNum)) {
                    hashedSimID = bundle.getString("activate_hashed_sim_id");
                    Bundle vKey2Nonce = null;
                    try {
                        // Has its own catch, so a vkey2 failure still returns the phone number and
                        // hashed SIM id.
                        vKey2Nonce = (Bundle) ActivateManager.getInstance(context).fetchVKeyNonce(slot).getResult();
                    } catch (Exception e) {
                        Logger.warn(TAG, "getVKey2Nonce failed", e);
                    }
                    String vKey2 = null;
                    String vKey2_nonce = null;
                    if (vKey2Nonce != null) {
                        vKey2 = vKey2Nonce.getString("vkey2");
                        vKey2_nonce = vKey2Nonce.getString("vkey2_nonce");
                    }
                    return new MiuiActivatorInfo(slot, phoneNum, hashedSimID, vKey2, vKey2_nonce);
                }
            }
        } catch (Exception e) {
            Logger.warn(TAG, "blockingActivateSim: ", e);
        }
        return null;
    }

    public static Bundle getActivateResult(Context context, int slot) {
        return ActivateManager.getInstance(context).blockingGetActivateInfo(slot);
    }

    /**
     * Adds one entry per slot that has an inserted SIM and a phone number. Slots that fail, time
     * out or have no number are skipped, so the list may be empty. List positions need not match
     * slots, which is why each entry stores its slot.
     */
    public static List<MiuiActivatorInfo> getActivatorInfos(Context context) {
        Logger.info(TAG, "start to get activate info");
        List<MiuiActivatorInfo> mActivatorInfoList = new ArrayList<>();

        for (int index = 0; index < new PhoneInfo(context).getPhoneCount(); index++) {

            ActivateManager.ActivateFuture future = null;
            try {
                // A throw here is treated like a null future, and the slot is skipped.
                future = ActivateManager.getInstance(context).fetchActivateInfo(index);
            } catch (Exception e) {
                Logger.warn(TAG, "getActivateInfo failed", e);
            }

            if (future == null) {
                Logger.info(TAG, "getActivatorPhones: Null ActivateManagerFuture, index=" + index);
                continue;
            }
            try {
                // Each slot waits at most 1 s here, far shorter than the 30 s single-slot lookup.
                Bundle bundle = (Bundle) future.getResult(1000L, TimeUnit.MILLISECONDS);
                if (bundle == null) {
                    Logger.info(TAG, "getActivatorPhones: Null ActivateManagerFuture bundle, index=" + index);
                } else if (!bundle.getBoolean("sim_inserted")) {
                    Logger.info(TAG, "getActivatorPhones: SIM not inserted, index=" + index);
                } else {
                    String phoneNum = bundle.getString("activate_phone");
                    String hashedSimID;
                    if (!TextUtils.isEmpty(phoneNum)) {
                        hashedSimID = bundle.getString("activate_hashed_sim_id");
                        Bundle vKey2Nonce = null;
                        try {
                            vKey2Nonce = (Bundle) ActivateManager.getInstance(context).
                                    fetchVKeyNonce(index).getResult();
                        } catch (Exception e) {
                            Logger.warn(TAG, "getVKey2Nonce failed", e);
                        }
                        String vKey2 = null;
                        String vKey2_nonce = null;
                        if (vKey2Nonce != null) {
                            vKey2 = vKey2Nonce.getString("vkey2");
                            vKey2_nonce = vKey2Nonce.getString("vkey2_nonce");
                        }
                        mActivatorInfoList.add(new MiuiActivatorInfo(index, phoneNum, hashedSimID, vKey2, vKey2_nonce));

                    } else {
                        Logger.info(TAG, "phoneNum is empty, maybe not activated, index=" + index);
                    }
                }
            } catch (Exception e) {
                Logger.warn(TAG, "index=" + index + ", getActivatorPhones: ", e);
            }

        }
        Logger.info(TAG, "finish getting activate info");
        return mActivatorInfoList;
    }

    /**
     * Forwards the extras of each MICLOUD_SIM_STATE_CHANGED broadcast to the listener. The
     * receiver is not kept, so it cannot be unregistered through this class.
     */
    public static void registerSimStateReceiver(Context context, SimStateListener listener) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.xiaomi.action.MICLOUD_SIM_STATE_CHANGED");
        BroadcastUtils.registerReceiver(context, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                listener.onSimStateChanged(context, intent.getExtras());
            }
        }, filter, true);
    }

}
