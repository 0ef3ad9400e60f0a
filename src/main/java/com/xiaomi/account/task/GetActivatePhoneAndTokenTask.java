/*
 * Collects activator info for the device's SIMs on a background thread and hands it to an
 * ActivatorPhoneInfoCallback on the main thread. Results are keyed by ICCID and gathered in two
 * passes. The first pass reuses a phone token stored in PhoneTokenDBHelper for each slot. The
 * second exchanges a fresh phone token over RPC for each activator phone from
 * MiCloudSdkDependHelper whose ICCID is still missing, and stores that token. Both passes keep an
 * entry only if getValidActivatorPhoneInfo accepts it. onPostExecute then picks a callback method
 * from the result count, and instances are made only through Builder.
 */
package com.xiaomi.account.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.xiaomi.account.SimHelper;
import com.xiaomi.account.utils.MiCloudSdkDependHelper;
import com.xiaomi.account.utils.PassportTelephonyUtils;
import com.xiaomi.accountsdk.account.data.ActivatorPhoneInfo;
import com.xiaomi.accountsdk.account.data.MiuiActivatorInfo;
import com.xiaomi.accountsdk.activate.PhoneTokenResult;
import com.xiaomi.accountsdk.activate.SimActivateServiceClient;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.passport.db.PhoneTokenDBHelper;
import com.xiaomi.passport.v2.utils.ActivatorPhoneInfoCallback;
import com.xiaomi.phonenum.bean.Sim;
import com.xiaomi.phonenum.phone.PhoneInfoManager;
import com.xiaomi.phonenum.phone.PhoneUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 获取激活手机和对应的phoneToken
 */
@Deprecated
public class GetActivatePhoneAndTokenTask extends AsyncTask<Void, Void, List<ActivatorPhoneInfo>> {
    private static final String TAG = "GetActivatePhoneAndTokenTask";
    @SuppressLint("StaticFieldLeak")
    private final Context mContext;
    /**
     * Maps a slot index to the sub id that is passed to SimHelper.getHashedSimIdForSubId.
     */
    private PhoneUtil mPhoneManager;
    /**
     * May be null, in which case onPostExecute delivers nothing.
     */
    private final ActivatorPhoneInfoCallback mCallback;

    private GetActivatePhoneAndTokenTask(Builder builder) {
        mContext = builder.mContext;
        mCallback = builder.mActivatorPhoneCallback;
        mPhoneManager = PhoneInfoManager.getDefaultPhoneUtil(mContext);
    }

    @Override
    protected List<ActivatorPhoneInfo> doInBackground(Void... voids) {
        // Keying by ICCID keeps each SIM at most once, and the second pass skips ICCIDs already
        // filled, so a stored token wins over a new RPC exchange for the same SIM.
        Map<String, ActivatorPhoneInfo> activatorPhoneInfoMap = new HashMap<>();

        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        int phoneCount = telephonyManager.getPhoneCount();
        for (int slotId = 0; slotId < phoneCount; slotId++) {
            String iccHash = SimHelper.getHashedSimIdForSubId(mPhoneManager.getSubIdForSlotId(slotId));

            // Carries only the slot id and iccHash; the other three arguments are null.
            MiuiActivatorInfo activatorInfo = new MiuiActivatorInfo(slotId, null, iccHash, null, null);
            // A new request id per exchange; the same id is passed on to the activator-token RPC
            // in getValidActivatorPhoneInfo.
            String requestId = UUID.randomUUID().toString();
            Sim sim = PassportTelephonyUtils.getSimInfoBySlotId(mContext, activatorInfo.simIndex);
            if (sim != null) {
                String iccid = sim.iccid;
                // A null or empty stored token means this slot adds nothing in the first pass and
                // can only be filled by the second.
                String localPhoneToken = PhoneTokenDBHelper.getInstance(mContext.getApplicationContext()).queryPhoneToken(iccid);
                if (!TextUtils.isEmpty(localPhoneToken)) {
                    AccountLog.i(TAG, "reuse slotId=" + slotId + " phonetoken");
                    ActivatorPhoneInfo activatorPhoneInfo = getValidActivatorPhoneInfo(activatorInfo, localPhoneToken, requestId);
                    // Null when the slot's network is not registered, the RPC returned nothing, or
                    // the number still needs SMS verification.
                    if(activatorPhoneInfo != null) {
                        AccountLog.i(TAG, "success reuse slotId=" + slotId + " phonetoken");
                        activatorPhoneInfoMap.put(iccid, activatorPhoneInfo);
                    }
                }
            }
        }

            //获取激活手机号列表
        List<MiuiActivatorInfo> activatorPhones = MiCloudSdkDependHelper.getActivatorPhones(mContext);

        // With a null or empty list the second pass is skipped, and the result holds only entries
        // built from stored tokens.
        if ( activatorPhones != null && !activatorPhones.isEmpty()) {
            AccountLog.i(TAG, "activatorPhonesCount =" + activatorPhones.size());
            for(MiuiActivatorInfo activatorInfo: activatorPhones) {
                // Entries with no phone number are ignored.
                if (activatorInfo != null && !TextUtils.isEmpty(activatorInfo.phone)) {
                    Sim sim = PassportTelephonyUtils.getSimInfoBySlotId(mContext, activatorInfo.simIndex);
                    if (sim != null) {
                        String iccid = sim.iccid;
                        if (activatorPhoneInfoMap.containsKey(iccid)) {
                            AccountLog.i(TAG, "dup iccid");
                            continue;
                        }
                        AccountLog.i(TAG, "start activate reused");
                        String requestId = UUID.randomUUID().toString();
                        PhoneTokenResult result = SimActivateServiceClient.exchangePhoneTokenByActivatedPhoneRpc(mContext, activatorInfo,
                                requestId);
                        if (result != null) {
                            String phoneToken = result.getPhoneToken();
                            if (!TextUtils.isEmpty(phoneToken)) {
                                // The token is saved before validation, so it stays stored even if
                                // getValidActivatorPhoneInfo returns null, and a later run's first
                                // pass will try it again.
                                PhoneTokenDBHelper.getInstance(mContext.getApplicationContext()).updatePhoneToken(iccid, phoneToken);
                                AccountLog.i(TAG, "update activate PhoneToken");
                                ActivatorPhoneInfo activatorPhoneInfo = getValidActivatorPhoneInfo(activatorInfo, phoneToken, requestId);
                                if (activatorPhoneInfo != null) {
                                    AccountLog.i(TAG, " activate reused success");
                                    activatorPhoneInfoMap.put(iccid, activatorPhoneInfo);
                                }
                            }
                        }
                    }
                }
            }
        }

        // The list follows HashMap iteration order, not slot order, so onDualSIM's first argument
        // is not necessarily slot 0.
        return new ArrayList<ActivatorPhoneInfo>(activatorPhoneInfoMap.values());
    }

    /**
     * Returns non-null only when all of these hold: the slot's cell network is registered, the
     * token is non-empty, and the exchange RPC returns info whose needVerifyPhone() is false. In
     * every other case it logs and returns null.
     */
    private ActivatorPhoneInfo getValidActivatorPhoneInfo(MiuiActivatorInfo activatorInfo, String phoneToken, String requestId) {
        if (PassportTelephonyUtils.isCellNetworkRegisteredBySlotId(mContext, activatorInfo.simIndex)) {
            if (!TextUtils.isEmpty(
                    phoneToken)) {
                ActivatorPhoneInfo activatorPhoneInfo = SimActivateServiceClient.exchangeActivatorTokenByPhoneTokenRpc(mContext,
                        activatorInfo, phoneToken, requestId);
                if (activatorPhoneInfo != null) {
                    boolean isNeedVerifyPhone = activatorPhoneInfo.needVerifyPhone();
                    AccountLog.i(TAG, "get activatorPhoneInfo, slotId=" + activatorInfo.simIndex + ", needVerifyBySms=" + isNeedVerifyPhone);
                    if (!isNeedVerifyPhone) {
                        return activatorPhoneInfo;
                    }
                } else {
                    AccountLog.i(TAG, "activatorPhoneInfo is null");
                }
            }
        } else {
            // Reached when isCellNetworkRegisteredBySlotId reports the slot as unregistered.
            AccountLog.w(TAG, "networkMccMnc is empty");
        }
        return null;
    }

    @Override
    protected void onPostExecute(List<ActivatorPhoneInfo> activatorPhoneInfoList) {
        super.onPostExecute(activatorPhoneInfoList);
        if (mCallback != null) {
            if (activatorPhoneInfoList == null || activatorPhoneInfoList.isEmpty()) {
                mCallback.onNone();
                return;
            }

            // Size one goes to onSingleSIM and size two to onDualSIM. For example, with three
            // entries only the first two are passed and the third is dropped.
            switch (activatorPhoneInfoList.size()) {
                case 1:
                    mCallback.onSingleSIM(activatorPhoneInfoList.get(0));
                    break;
                case 2:
                    mCallback.onDualSIM(activatorPhoneInfoList.get(0), activatorPhoneInfoList.get(1));
                    break;
                default:
                    AccountLog.w(TAG, "this case should " +
                            "not exist");
                    mCallback.onDualSIM(activatorPhoneInfoList.get(0), activatorPhoneInfoList.get(1));
            }
        }
    }

    /**
     * The context is converted to the application context, and the callback is optional.
     */
    public static class Builder {
        private Context mContext;
        private ActivatorPhoneInfoCallback mActivatorPhoneCallback;

        public Builder(Context context) {
            // Keeping the application context means the task holds no Activity while it runs.
            mContext = context.getApplicationContext();
        }

        public Builder setActivatorPhoneCallback(ActivatorPhoneInfoCallback mActivatorPhoneCallback) {
            this.mActivatorPhoneCallback = mActivatorPhoneCallback;
            return this;
        }

        public GetActivatePhoneAndTokenTask build() {
            return new GetActivatePhoneAndTokenTask(this);
        }
    }

}
