/*
 * Looks up the activation record for a SIM subscription and checks it against the device.
 * getActivationSimInfo maps subId to a logical slot, reads the locally computed hashed SIM id,
 * fetches the activation result for that slot, and accepts it only if a SIM is inserted, the
 * hashed ids match and the number is non-empty. Each failure is reported as
 * ActivationSimException; success yields the immutable ActivationSimInfo holder.
 */
package app.phone;

import android.content.Context;
import android.os.BaseBundle;
import android.text.TextUtils;

import com.xiaomi.account.SimHelper;
import com.xiaomi.phonenum.phone.PhoneInfo;
import com.xiaomi.phonenum.phone.PhoneUtil;

import common.Logger;
import cloud.galrinex.SimActivateDepend;

public abstract class ActivationSimHelper {
    public static ActivationSimInfo getActivationSimInfo(Context context, int subId) throws ActivationSimException {
        PhoneUtil phoneUtil = PhoneInfo.get(context);
        int simIndex = -1;

//        遍历逻辑卡槽id，找到对应的subId，如果找不到，说明里面没有用户需要的sim卡，因此抛出异常。
        for (int logicSlotId = 0; logicSlotId < phoneUtil.getPhoneCount(); ++logicSlotId) {
            // The loop does not stop at a match, so if several slots report this subId the last
            // one wins; -1 remains only when no slot matches.
            if (phoneUtil.getSubIdForSlotId(logicSlotId) == subId) {
                simIndex = logicSlotId;
            }
        }

        if (simIndex == -1) {
            throw new ActivationSimException("subId=" + subId + " sim may not inserted");
        }

//        获取subId对应的hashedSimId
        String subscriberId = SimHelper.getHashedSimIdForSubId(subId);

        if (TextUtils.isEmpty(subscriberId)) {
            throw new ActivationSimException("can not get hashed sim id for subId=" + subId);
        }

        BaseBundle result;
        try {
            // 通过sim卡槽获取对应的激活信息
            result = SimActivateDepend.getActivateResult(context, simIndex);
        } catch (Exception e) {
            // Any exception from the activation lookup, checked or runtime, is turned into an
            // ActivationSimException that keeps only its message.
            throw new ActivationSimException("get result failed, " + e.getMessage());
        }

        if (result == null) {
            throw new ActivationSimException("get result null for sim=" + simIndex);
        }

//        卡槽中没有插入sim卡时抛出异常
        if (!result.getBoolean("sim_inserted")) {
            throw new ActivationSimException("blockingGetActivateInfo, simInserted=false simIndex=" + simIndex);
        }

        String plainPhoneNumber = result.getString("activate_phone");
        String activationSimId = result.getString("activate_hashed_sim_id");

        Logger.info("ActivationSimPhoneNumberGetter", "onResult plainPhoneNumber=" + plainPhoneNumber + ", hashedSimId=" + activationSimId);

//        本地得到的hashedSimId要与激活信息中的hashedSimId一致
        if (!TextUtils.equals(subscriberId, activationSimId)) {
            // TextUtils.equals would treat two nulls as equal, but subscriberId is already known
            // to be non-empty, so a missing activate_hashed_sim_id fails here.
            throw new ActivationSimException("hashedSimId not match for simIndex=" + simIndex);
        }

        if (TextUtils.isEmpty(plainPhoneNumber)) {
            throw new ActivationSimException("get a empty plainPhoneNumber for simIndex=" + simIndex + ", subId=" + subId);
        }

        return new ActivationSimInfo(subId, plainPhoneNumber, activationSimId);
    }

    public static class ActivationSimInfo {
        public final int subId;
        public final String phoneNumber;
        public final String hashedSimId;

        public ActivationSimInfo(int subId, String phoneNumber, String hashedSimId) {
            this.subId = subId;
            this.phoneNumber = phoneNumber;
            this.hashedSimId = hashedSimId;
        }
    }

    public static class ActivationSimException extends Exception {
        public ActivationSimException(String msg) {
            super(msg);
        }
    }
}
