/*
 * Requests activation info for one SIM slot. It calls getActivateInfo when the service's isSupport
 * check returns 0 and getActivateInfo2 otherwise; the reply Bundle completes the future from
 * fetchActivateInfo.
 */
package com.xiaomi.accountsdk.activate;

import android.os.RemoteException;

class GetInfoTask extends ActivateSdkHelper.ServiceTask {
    final ActivateSdkHelper helper;
    final int simIndex;

    GetInfoTask(ActivateSdkHelper activateSdkHelper, int i) {
        activateSdkHelper.super();
        this.helper = activateSdkHelper;
        this.simIndex = i;
    }

    @Override // com.xiaomi.accountsdk.activate.ActivateSdkHelper.ServiceTask
    protected void runRemote(IActivateService iActivateService, IActivateServiceResponse iActivateServiceResponse) throws RemoteException {
        if (iActivateService.isSupport(1, "getActivateInfo2") == 0) {
            iActivateService.getActivateInfo(this.simIndex, iActivateServiceResponse);
        } else {
            iActivateService.getActivateInfo2(1, this.simIndex, iActivateServiceResponse, null);
        }
    }
}
