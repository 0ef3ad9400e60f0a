/*
 * Stand-in for the maker's device credential SDK class
 * com.xiaomi.security.devicecredential.CredentialClient (not served). The real client asks the
 * phone's secure-hardware credential service to sign with the device's key; here that key and its
 * fid are DeviceCredential's, so the device can sign, tells one fid, and signs with its key pair.
 * A released client refuses every call.
 */
package com.xiaomi.security.devicecredential;

import android.content.Context;
import android.os.RemoteException;

import java.security.GeneralSecurityException;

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
        return true;
    }

    public byte[] sign(byte[] data) throws RemoteException, CredentialErrors.CredentialException, InterruptedException {
        checkNotReleased();
        try {
            return DeviceCredential.sign(data);
        } catch (GeneralSecurityException e) {
            throw new CredentialErrors.CredentialException(CredentialErrors.ERROR_NOT_SUPPORTED, e.toString());
        }
    }

    public String getFid() throws RemoteException, CredentialErrors.CredentialException, InterruptedException {
        checkNotReleased();
        try {
            return DeviceCredential.fid();
        } catch (GeneralSecurityException e) {
            throw new CredentialErrors.CredentialException(CredentialErrors.ERROR_NOT_SUPPORTED, e.toString());
        }
    }

    public void release() {
        mReleased = true;
    }
}
