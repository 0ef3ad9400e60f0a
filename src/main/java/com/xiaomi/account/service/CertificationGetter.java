/*
 * Adapts SIMInfo's certification callback to the stub's fetchAccountCertifications. It passes the
 * task's package name and sid together with the flag's raw sourceFlag, and it ignores the context
 * argument.
 */
package com.xiaomi.account.service;

import android.content.Context;

import com.xiaomi.phonenum.data.AccountCertification;
import com.xiaomi.phonenum.procedure.AccountPhoneNumberSourceFlag;

class CertificationGetter implements AccountCertification.Getter {
    final SimInfoTask task;

    CertificationGetter(SimInfoTask task) {
        this.task = task;
    }

    @Override
    public AccountCertification[] get(Context context, AccountPhoneNumberSourceFlag flag) {
        return task.stub.fetchAccountCertifications(task.packageName, task.sid, flag.sourceFlag);
    }
}
