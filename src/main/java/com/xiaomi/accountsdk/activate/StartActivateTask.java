/*
 * Sends one startActivateSim request with the slot, feature indices, phone number, method and
 * enabled flag, passing null as the fourth argument; the reply completes the future returned by
 * startActivate.
 */
package com.xiaomi.accountsdk.activate;

import android.os.RemoteException;

class StartActivateTask extends ActivateSdkHelper.ServiceTask {
    final boolean enabled;
    final int featureIndices;
    final int method;
    final String phoneNumber;
    final ActivateSdkHelper helper;
    final int simIndex;

    StartActivateTask(ActivateSdkHelper activateSdkHelper, int simIndex, int featureIndices, String phoneNumber, int method, boolean enabled) {
        activateSdkHelper.super();
        this.helper = activateSdkHelper;
        this.simIndex = simIndex;
        this.featureIndices = featureIndices;
        this.phoneNumber = phoneNumber;
        this.method = method;
        this.enabled = enabled;
    }

    @Override // com.xiaomi.accountsdk.activate.ActivateSdkHelper.ServiceTask
    protected void runRemote(IActivateService activateService, IActivateServiceResponse serviceResponse) throws RemoteException {
        // response is the same callback that runRemote receives as serviceResponse, because
        // onServiceConnected passes the task's own field.
        activateService.startActivateSim(this.simIndex, this.featureIndices, this.phoneNumber, null, response, this.method, this.enabled);
    }
}
