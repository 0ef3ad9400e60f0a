/*
 * Stand-in for the maker's device credential SDK class
 * com.xiaomi.security.devicecredential.SecurityDeviceCredentialManager (not served): the same
 * secure-hardware credential as CredentialClient (DeviceCredential's key pair), so the device is
 * supported and signs with that key.
 */
package com.xiaomi.security.devicecredential;

import android.os.RemoteException;

import java.security.GeneralSecurityException;

public class SecurityDeviceCredentialManager {
    public static class OperationFailedException extends Exception {
        public final int errorCode;

        public OperationFailedException(int errorCode, String message) {
            super(message);
            this.errorCode = errorCode;
        }
    }

    public static boolean isThisDeviceSupported()
            throws RemoteException, InterruptedException, OperationFailedException {
        return true;
    }

    public static byte[] signWithDeviceCredential(byte[] data)
            throws RemoteException, InterruptedException, OperationFailedException {
        try {
            return DeviceCredential.sign(data);
        } catch (GeneralSecurityException e) {
            throw new OperationFailedException(CredentialErrors.ERROR_NOT_SUPPORTED, e.toString());
        }
    }
}
