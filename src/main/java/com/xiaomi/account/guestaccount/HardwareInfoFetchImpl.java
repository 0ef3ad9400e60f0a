/*
 * Supplies a native-type FID nonce to the guest account flow, but only when a FidSignerImpl
 * reports that it can sign. Otherwise getFidNonceBase returns null. doesThisDeviceSupportFid
 * treats any FidSignException as no support. It logs the cause when that is a RemoteException,
 * InterruptedException or OperationFailedException, and logs the exception itself otherwise.
 */
package com.xiaomi.account.guestaccount;

import android.content.Context;
import android.os.RemoteException;

import com.xiaomi.account.utils.FidSignerImpl;
import com.xiaomi.accountsdk.guestaccount.GuestAccountHardwareInfoFetchImplDefault;
import com.xiaomi.accountsdk.guestaccount.data.FidNonceBase;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.accountsdk.utils.FidNonce;
import com.xiaomi.accountsdk.utils.FidSigningUtil;
import com.xiaomi.security.devicecredential.SecurityDeviceCredentialManager;

class HardwareInfoFetchImpl extends GuestAccountHardwareInfoFetchImplDefault {
  private static final String TAG = "HardwareInfoFetchImpl";

  public HardwareInfoFetchImpl(Context context) {
    super(context);
  }

  @Override
  public FidNonceBase getFidNonceBase() {
    final FidNonceBase fid;
    if (!doesThisDeviceSupportFid()) {
      AccountLog.w(TAG, "device not support FID");
      fid = null;
    } else {
      // A new nonce is built on every call; nothing is cached between calls.
      fid = new FidNonce.Builder().build(FidNonce.Type.NATIVE);
    }
    return fid;
  }

  public boolean doesThisDeviceSupportFid() {
    try {
      // A fresh signer is created for each check, so the answer reflects the device state at call
      // time.
      return new FidSignerImpl().canSign();
    } catch (FidSigningUtil.FidSignException e) {
      // Every branch logs a warning and reports false; the branches differ only in what gets
      // logged.
      if (e.getCause() instanceof RemoteException) {
        AccountLog.w(TAG, e.getCause());
      } else if (e.getCause() instanceof InterruptedException) {
        AccountLog.w(TAG, e.getCause());
      } else if (e.getCause() instanceof SecurityDeviceCredentialManager.OperationFailedException) {
        AccountLog.w(TAG, e.getCause());
      } else {
        AccountLog.w(TAG, e);
      }
      return false;
    }
  }
}
