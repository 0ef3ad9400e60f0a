/*
 * Implements the FID signer interface on top of SecurityDeviceCredentialManager. canSign reports
 * whether this device supports the credential, and sign signs bytes with it. Both turn the
 * manager's RemoteException, InterruptedException and OperationFailedException into
 * FidSignException.
 */
package com.xiaomi.account.utils;

import android.os.RemoteException;

import com.xiaomi.accountsdk.utils.FidSigningUtil;
import com.xiaomi.security.devicecredential.SecurityDeviceCredentialManager;

public class FidSignerImpl implements FidSigningUtil.IFidSigner {
    @Override
    public boolean canSign() throws FidSigningUtil.FidSignException {
        try {
            return SecurityDeviceCredentialManager.isThisDeviceSupported();
        } catch (RemoteException e) {
            throw new FidSigningUtil.FidSignException(e);
        } catch (InterruptedException e) {
            throw new FidSigningUtil.FidSignException(e);
        } catch (SecurityDeviceCredentialManager.OperationFailedException e) {
            throw new FidSigningUtil.FidSignException(e);
        }
    }

    @Override
    public byte[] sign(byte[] data) throws FidSigningUtil.FidSignException {
        try {
            // A null input returns null without contacting the credential manager; any other
            // array, including an empty one, is passed on to be signed.
            return data == null ? null : SecurityDeviceCredentialManager.signWithDeviceCredential
                (data);
        } catch (InterruptedException e) {
            throw new FidSigningUtil.FidSignException(e);
        } catch (RemoteException e) {
            throw new FidSigningUtil.FidSignException(e);
        } catch (SecurityDeviceCredentialManager.OperationFailedException e) {
            throw new FidSigningUtil.FidSignException(e);
        }
    }
}
