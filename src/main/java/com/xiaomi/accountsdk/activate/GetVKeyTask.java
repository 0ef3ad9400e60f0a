/*
 * Asks the service for the getVKey2Nonce reply of one SIM slot; the reply completes the future
 * that fetchVKeyNonce returns.
 */
package com.xiaomi.accountsdk.activate;

import android.os.RemoteException;

class GetVKeyTask extends ActivateSdkHelper.ServiceTask {
    final ActivateSdkHelper helper;
    final int simIndex;

    GetVKeyTask(ActivateSdkHelper activateSdkHelper, int i) {
        // The helper becomes the enclosing instance of the task, which supplies the context used
        // for binding.
        activateSdkHelper.super();
        this.helper = activateSdkHelper;
        this.simIndex = i;
    }

    @Override // com.xiaomi.accountsdk.activate.ActivateSdkHelper.ServiceTask
    protected void runRemote(IActivateService iActivateService, IActivateServiceResponse iActivateServiceResponse) throws RemoteException {
        iActivateService.getVKey2Nonce(this.simIndex, iActivateServiceResponse);
    }
}
