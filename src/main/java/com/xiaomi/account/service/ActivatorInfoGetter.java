/*
 * Supplies SIM activator info to SIMInfo as an array indexed by SIM slot, sized to the device's
 * phone count. It reads through the owning task's stub context instead of the context passed in.
 */
package com.xiaomi.account.service;

import android.content.Context;

import com.xiaomi.accountsdk.account.data.MiuiActivatorInfo;
import com.xiaomi.phonenum.phone.PhoneInfo;

import java.util.List;

import cloud.galrinex.SimActivateDepend;

class ActivatorInfoGetter implements MiuiActivatorInfo.Getter {
    final SimInfoTask task;

    ActivatorInfoGetter(SimInfoTask task) {
        this.task = task;
    }

    @Override
    public MiuiActivatorInfo[] get(Context context) {
        List<MiuiActivatorInfo> activatorInfos = SimActivateDepend.getActivatorInfos(task.stub.context);

        // one entry per SIM slot, indexed by slot
        MiuiActivatorInfo[] array = new MiuiActivatorInfo[PhoneInfo.get(task.stub.context).getPhoneCount()];
        // Slots without an entry stay null, and a null or empty list gives an array of nulls. For
        // example, with two slots and one info whose simIndex is 1, the result is [null, info].
        if (activatorInfos != null && !activatorInfos.isEmpty()) {
            for (MiuiActivatorInfo it : activatorInfos) {
                array[it.simIndex] = it;
            }
        }
        return array;
    }
}
