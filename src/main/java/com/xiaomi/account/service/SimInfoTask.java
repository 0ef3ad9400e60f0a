/*
 * Runs a getSIMInfos request on the stub's executor. It keeps the request's arguments and hands
 * itself to three getters, which read the stub, sid and package back from it. SIMInfo.getSIMInfos
 * gathers the data through those getters, and the resulting array is sent to the client under
 * resultKey.
 */
package com.xiaomi.account.service;

import android.os.Binder;

import com.xiaomi.passport.sim.SIMInfo;
import com.xiaomi.phonenum.service.IAccountPhoneNumberResponse;

class SimInfoTask implements Runnable {
    final String sid;
    final String packageName;
    final String[] simKeys;
    final IAccountPhoneNumberResponse response;
    final AccountPhoneNumberManagerService.AccountPhoneNumberManagerStub stub;
    final long requestId;
    final String resultKey;

    SimInfoTask(AccountPhoneNumberManagerService.AccountPhoneNumberManagerStub stub, long requestId, String[] simKeys, String packageName, String sid, IAccountPhoneNumberResponse response, String resultKey) {
        this.stub = stub;
        this.requestId = requestId;
        this.simKeys = simKeys;
        this.sid = sid;
        this.packageName = packageName;
        this.response = response;
        this.resultKey = resultKey;
    }

    @Override
    public void run() {
        stub.logWorkerIn(requestId);

        // The identity is cleared around the whole SIMInfo call. The fetch methods reached through
        // the getters also clear and restore it themselves, and these nested calls each return to
        // the identity they saved.
        long callingId = Binder.clearCallingIdentity();
        SIMInfo[] result = SIMInfo.getSIMInfos(stub.context, simKeys,
                new CertificationGetter(this),
                new ActivatorInfoGetter(this),
                new PlainNumberGetter(this));
        Binder.restoreCallingIdentity(callingId);

        // Delivery goes through the stub's respondResult, so a failed callback is logged under the
        // same request id.
        stub.respondResult(requestId, response, resultKey, result);
    }
}
