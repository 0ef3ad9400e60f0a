package com.xiaomi.passport.sim;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.accountsdk.account.data.MiuiActivatorInfo;
import com.xiaomi.phonenum.data.AccountCertification;
import com.xiaomi.phonenum.data.PlainPhoneNumber;
import com.xiaomi.phonenum.procedure.AccountPhoneNumberSourceFlag;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * What a caller asked to know about the SIM in one slot. Each key in simKeys names one item; only
 * the items asked for are looked up, and an item that can't be had is left out of values.
 */
public class SIMInfo implements Parcelable {
    public static final String KEY_PLAIN_PHONE_NUMBER = "plainPhoneNumber";
    public static final String KEY_ACCOUNT_CERTIFICATION = "accountCertification";
    public static final String KEY_ACTIVATED_PHONE = "activatedPhone";
    public static final String KEY_HASHED_SIM_ID = "hashedSimId";

    public final int slotId;
    public final Bundle values;

    public SIMInfo(int slotId, Bundle values) {
        this.slotId = slotId;
        this.values = values;
    }

    protected SIMInfo(Parcel in) {
        slotId = in.readInt();
        values = in.readBundle(SIMInfo.class.getClassLoader());
    }

    /**
     * One SIMInfo per slot of the longest answer, in slot order.
     */
    public static SIMInfo[] getSIMInfos(Context context, String[] simKeys,
            AccountCertification.Getter certificationGetter,
            MiuiActivatorInfo.Getter activatorInfoGetter,
            PlainPhoneNumber.Getter plainNumberGetter) {
        List<String> keys = simKeys == null ? Collections.<String>emptyList() : Arrays.asList(simKeys);
        AccountCertification[] certifications = keys.contains(KEY_ACCOUNT_CERTIFICATION)
                ? certificationGetter.get(context, AccountPhoneNumberSourceFlag.getFlag(1, 2))
                : new AccountCertification[0];
        PlainPhoneNumber[] numbers = keys.contains(KEY_PLAIN_PHONE_NUMBER)
                ? plainNumberGetter.get(context, AccountPhoneNumberSourceFlag.getFlag(1, 4))
                : new PlainPhoneNumber[0];
        MiuiActivatorInfo[] activatorInfos = keys.contains(KEY_ACTIVATED_PHONE) || keys.contains(KEY_HASHED_SIM_ID)
                ? activatorInfoGetter.get(context)
                : new MiuiActivatorInfo[0];

        int slots = Math.max(certifications.length, Math.max(numbers.length, activatorInfos.length));
        SIMInfo[] result = new SIMInfo[slots];
        for (int slot = 0; slot < slots; slot++) {
            Bundle values = new Bundle();
            if (slot < certifications.length && certifications[slot] != null) {
                values.putParcelable(KEY_ACCOUNT_CERTIFICATION, certifications[slot]);
            }
            if (slot < numbers.length && numbers[slot] != null) {
                values.putParcelable(KEY_PLAIN_PHONE_NUMBER, numbers[slot]);
            }
            MiuiActivatorInfo activatorInfo = slot < activatorInfos.length ? activatorInfos[slot] : null;
            if (activatorInfo != null && keys.contains(KEY_ACTIVATED_PHONE)) {
                values.putString(KEY_ACTIVATED_PHONE, activatorInfo.phone);
            }
            if (activatorInfo != null && keys.contains(KEY_HASHED_SIM_ID)) {
                values.putString(KEY_HASHED_SIM_ID, activatorInfo.simId);
            }
            result[slot] = new SIMInfo(slot, values);
        }
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(slotId);
        dest.writeBundle(values);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SIMInfo> CREATOR = new Creator<SIMInfo>() {
        @Override
        public SIMInfo createFromParcel(Parcel in) {
            return new SIMInfo(in);
        }

        @Override
        public SIMInfo[] newArray(int size) {
            return new SIMInfo[size];
        }
    };
}
