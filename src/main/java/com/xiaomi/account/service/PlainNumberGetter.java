/*
 * Adapts SIMInfo's plain-number callback to the stub's fetchPlainPhoneNumbers. It passes only the
 * flag's raw sourceFlag and ignores the context argument.
 */
package com.xiaomi.account.service;

import android.content.Context;

import com.xiaomi.phonenum.data.PlainPhoneNumber;
import com.xiaomi.phonenum.procedure.AccountPhoneNumberSourceFlag;

class PlainNumberGetter implements PlainPhoneNumber.Getter {
    final SimInfoTask task;

    PlainNumberGetter(SimInfoTask task) {
        this.task = task;
    }

    @Override
    public PlainPhoneNumber[] get(Context context, AccountPhoneNumberSourceFlag flag) {
        return task.stub.fetchPlainPhoneNumbers(flag.sourceFlag);
    }
}
