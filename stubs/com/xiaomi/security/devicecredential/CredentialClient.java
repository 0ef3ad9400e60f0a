/*
 * Stand-in for the maker's device credential SDK class
 * com.xiaomi.security.devicecredential.CredentialClient (not served). The real client asks the
 * phone's secure-hardware credential service to sign with the device's key; this machine has no
 * such service, so the device cannot sign, has no fid (""), and a signing request fails with
 * CredentialErrors.ERROR_NOT_SUPPORTED.
 */
package com.xiaomi.security.devicecredential;

import android.content.Context;
import android.os.RemoteException;

public class CredentialClient {
    private boolean mReleased;

    public CredentialClient(Context context) {
    }

    private void checkNotReleased() throws RemoteException {
        if (mReleased) {
            throw new RemoteException("credential client released");
        }
    }

    public boolean canSign() throws RemoteException, CredentialErrors.CredentialException, InterruptedException {
        checkNotReleased();
        return false;
    }

    public byte[] sign(byte[] data) throws RemoteException, CredentialErrors.CredentialException, InterruptedException {
        checkNotReleased();
        throw new CredentialErrors.CredentialException(CredentialErrors.ERROR_NOT_SUPPORTED,
                "no device credential on this device");
    }

    public String getFid() throws RemoteException, CredentialErrors.CredentialException, InterruptedException {
        checkNotReleased();
        return "";
    }

    public void release() {
        mReleased = true;
    }
}
