package com.xiaomi.accountsdk.activate;

import android.os.RemoteException;

/**
 * Starts activation for one SIM slot. The result arrives through the shared response callback.
 */
class StartActivateTask extends ActivateSdkHelper.ServiceTask {
    final boolean enabled;
    final int featureIndices;
    final int method;
    final String phoneNumber;
    final ActivateSdkHelper helper;
    final int simIndex;

    StartActivateTask(ActivateSdkHelper activateSdkHelper, int i, int i2, String str, int i3, boolean z) {
        activateSdkHelper.super();
        this.helper = activateSdkHelper;
        this.simIndex = i;
        this.featureIndices = i2;
        this.phoneNumber = str;
        this.method = i3;
        this.enabled = z;
    }

    @Override // com.xiaomi.accountsdk.activate.ActivateSdkHelper.ServiceTask
    protected void runRemote(IActivateService iActivateService, IActivateServiceResponse iActivateServiceResponse) throws RemoteException {
        // The fourth argument is always null. The inherited response field is passed here, and it
        // is the same object onServiceConnected supplies as the parameter.
        iActivateService.startActivateSim(this.simIndex, this.featureIndices, this.phoneNumber, null, response, this.method, this.enabled);
    }
}
