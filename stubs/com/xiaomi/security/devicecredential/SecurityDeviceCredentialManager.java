/*
 * Stand-in for the maker's device credential SDK class
 * com.xiaomi.security.devicecredential.SecurityDeviceCredentialManager (not served): the same
 * secure-hardware credential service as CredentialClient, which this machine does not have. The
 * device is not supported and signing fails with OperationFailedException.
 */
package com.xiaomi.security.devicecredential;

import android.os.RemoteException;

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
        return false;
    }

    public static byte[] signWithDeviceCredential(byte[] data)
            throws RemoteException, InterruptedException, OperationFailedException {
        throw new OperationFailedException(CredentialErrors.ERROR_NOT_SUPPORTED, "no device credential on this device");
    }
}
