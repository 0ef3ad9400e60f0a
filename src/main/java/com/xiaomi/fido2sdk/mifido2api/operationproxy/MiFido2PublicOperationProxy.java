/*
 * Runs one request through the public operation service of the FIDO2 client. doOperation sends the
 * request Intent to IFIDOOperation.process with a listener and blocks the caller up to
 * SERVICE_TIMEOUT_SECONDS. A callback builds the response, runs the status check and releases the
 * latch. Any error the check raises is stored and thrown on the caller's thread after the wait,
 * and recycle clears the binder after unbinding.
 */
package com.xiaomi.fido2sdk.mifido2api.operationproxy;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.xiaomi.fido2sdk.common.Fido2ErrorCode;
import com.xiaomi.fido2sdk.common.Fido2Exception;
import com.xiaomi.fido2sdk.mifido2api.MiFido2ClientStatus;
import com.xiaomi.fido2sdk.mifido2api.common.MiFido2ClientResponse;
import com.xiaomi.fido2sdk.mifido2api.common.MiFido2Constants;
import com.xiaomi.fido2sdk.mifido2api.common.RequestClientOperationInfo;
import com.xiaomi.fido2sdk.utils.FidoLogger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.braderix.aidl.IFIDOOperation;
import org.braderix.aidl.IFIDOResponseListener;

/**
 * 通过普通操作服务与 FIDO_CLIENT 交互
 */
public class MiFido2PublicOperationProxy extends MiFido2OperationBaseProxy {

  private MiFido2ClientResponse mFido2ClientResponse;
  private CountDownLatch mOperationCountDown;
  private Fido2Exception mOperationException;
  private volatile IFIDOOperation mFidoOperation;

  public MiFido2PublicOperationProxy(Context context,
      RequestClientOperationInfo requestClientOperationInfo) {
    super(context, requestClientOperationInfo);
  }

  @Override
  public Intent createMiFidoConnectIntent() {
    Intent intent = new Intent(MiFido2Constants.FIDO_CLIENT_OPERATION_ACTION);
    intent.setPackage(MiFido2Constants.FIDO_CLIENT_PACKAGE_NAME);
    intent.setType(MiFido2Constants.FIDO_CLIENT_PUBLIC_OPERATION_TYPE);
    return intent;
  }

  @Override
  protected MiFido2ClientResponse doOperation() {
    try {
      // Reading the volatile field once keeps a concurrent recycle from nulling the binder between
      // the check and the call.
      IFIDOOperation fidoPublic = mFidoOperation;
      if (fidoPublic == null) {
        throw new Fido2Exception(Fido2ErrorCode.SDK_ERR, "your api wrapper has recycled, please create new instance");
      }
      mOperationCountDown = new CountDownLatch(1);
      try {
        fidoPublic.process(createRequestParamsIntent(), new IFIDOResponseListener.Stub() {
          @Override
          public void onResult(Intent result) {
            // Every callback overwrites the response and counts down, so a single result is
            // expected and no pages are merged.
            mFido2ClientResponse = new MiFido2ClientResponse(result, mServerRequestClientInfo.encryptSession);
            FidoLogger.i(TAG, "onResult>>>" + mFido2ClientResponse);
            try{
              // The checked exception cannot leave onResult, so it is stored for doOperation to
              // throw after the wait.
              MiFido2ClientStatus.checkClientResponseStatusAndThrow(mFido2ClientResponse);
            }catch (Fido2Exception exception) {
              mOperationException = exception;
            }
            mOperationCountDown.countDown();
          }
        });

      } catch (RemoteException e) {
        FidoLogger.e(TAG, "onServiceConnected>>>remote err:", e);
        throw new Fido2Exception(Fido2ErrorCode.SDK_ERR, "privilege operation err: " + e.getMessage());
      }
      try {
        // A timeout becomes TIMEOUT, while an interrupt becomes SDK_ERR carrying the interrupt
        // message.
        if (!mOperationCountDown.await(SERVICE_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
          throw new Fido2Exception(Fido2ErrorCode.TIMEOUT, "public operation timeout");
        }
      } catch (InterruptedException e) {
        throw new Fido2Exception(Fido2ErrorCode.SDK_ERR, "wait fido2 client public operation err:" + e.getMessage());
      }
      // Values set in the callback are visible here because they were written before countDown.
      if (mOperationException != null) {
        throw mOperationException;
      }
      return mFido2ClientResponse;
    } catch (Throwable throwable) {
      // Rethrows the checked Fido2Exception unchanged although doOperation declares none.
      throw sneakyThrow(throwable);
    }
  }

  @Override
  protected void onServiceBind(IBinder iBinder) {
    mFidoOperation = IFIDOOperation.Stub.asInterface(iBinder);
  }

  @Override
  public void recycle() {
    if (mRecycled) {
      return;
    }
    super.recycle();
    // Cleared only after unbinding; the early return above makes a second recycle do nothing.
    mFidoOperation = null;
  }

  /**
   * 不声明受检异常而将其原样抛出
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
    // The cast to T is erased, so the throwable leaves unwrapped.
    throw (T) throwable;
  }
}
