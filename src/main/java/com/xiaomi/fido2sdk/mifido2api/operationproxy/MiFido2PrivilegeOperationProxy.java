/*
 * Runs one request through the privileged service of the FIDO2 client. doOperation sends the
 * request Intent to IFIDOPrivileged.process with a listener, then blocks the caller up to
 * SERVICE_TIMEOUT_SECONDS until the listener releases a latch. For QUERY operations the client may
 * answer in several callbacks. Each callback replaces the stored response and carries over the
 * credential list gathered so far, and only a reply whose status is not 240 ends the wait. Errors
 * found by the status check are stored by the callback and thrown on the caller's thread.
 */
package com.xiaomi.fido2sdk.mifido2api.operationproxy;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.xiaomi.fido2sdk.common.Fido2ErrorCode;
import com.xiaomi.fido2sdk.common.Fido2Exception;
import com.xiaomi.fido2sdk.mifido2api.MiFido2Api;
import com.xiaomi.fido2sdk.mifido2api.MiFido2ClientStatus;
import com.xiaomi.fido2sdk.mifido2api.common.MiFido2ClientResponse;
import com.xiaomi.fido2sdk.mifido2api.common.MiFido2Constants;
import com.xiaomi.fido2sdk.mifido2api.common.RequestClientOperationInfo;
import com.xiaomi.fido2sdk.utils.FidoLogger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.braderix.aidl.IFIDOPrivileged;
import org.braderix.aidl.IFIDOResponseListener;

/**
 * 通过特权服务与 FIDO_CLIENT 交互
 */
public class MiFido2PrivilegeOperationProxy extends MiFido2OperationBaseProxy {

  /**
   * Status a QUERY reply carries when more pages follow.
   */
  private static final int RESULT_CODE_HAS_MORE = 240;
  private MiFido2ClientResponse mFido2ClientResponse;
  private CountDownLatch mOperationCountDown;
  private Fido2Exception mOperationException;
  private volatile IFIDOPrivileged mFidoPrivileged;

  public MiFido2PrivilegeOperationProxy(Context context,
      RequestClientOperationInfo requestClientOperationInfo) {
    super(context, requestClientOperationInfo);
  }

  @Override
  public Intent createMiFidoConnectIntent() {
    Intent intent = new Intent(MiFido2Constants.FIDO_CLIENT_OPERATION_ACTION);
    intent.setPackage(MiFido2Constants.FIDO_CLIENT_PACKAGE_NAME);
    intent.setType(MiFido2Constants.FIDO_CLIENT_PRIVILEGE_OPERATION_TYPE);
    return intent;
  }

  @Override
  protected MiFido2ClientResponse doOperation() {
    try {
      // Reading the volatile field once keeps a concurrent recycle from nulling the binder
      // mid-call; null here means recycle cleared it or it was never set.
      IFIDOPrivileged fidoPrivileged = mFidoPrivileged;
      if (fidoPrivileged == null) {
        throw new Fido2Exception(Fido2ErrorCode.SDK_ERR,
            "your api wrapper has recycled, please create new instance");
      }
      mOperationCountDown = new CountDownLatch(1);
      try {
        // The listener runs on a binder thread, so it hands results back only through fields and
        // the latch.
        fidoPrivileged.process(createRequestParamsIntent(), new IFIDOResponseListener.Stub() {
          @Override
          public void onResult(Intent result) {
            final MiFido2ClientResponse newResponse = new MiFido2ClientResponse(result,
                mServerRequestClientInfo.encryptSession);
            // The previous response is kept so its list can be merged into the new one below.
            final MiFido2ClientResponse oldResponse = mFido2ClientResponse;
            mFido2ClientResponse = newResponse;
            FidoLogger.i(TAG, "onResult>>>newResponse=" + newResponse);
            //发现还有后续的数据包
            if (mServerRequestClientInfo.operationType == MiFido2Api.OperationType.QUERY) {
              mFido2ClientResponse.appendCredList(
                  oldResponse != null ? oldResponse.credListJson : null);
              // Returning without counting down keeps the caller waiting, so one timeout covers
              // all pages together, and these partial replies skip the status check.
              if (newResponse.status == RESULT_CODE_HAS_MORE) {
                return;
              }
            }
            try {
              // The checked exception cannot leave onResult, so it is stored for doOperation to
              // throw after the wait.
              MiFido2ClientStatus.checkClientResponseStatusAndThrow(mFido2ClientResponse);
            } catch (Fido2Exception exception) {
              mOperationException = exception;
            }
            mOperationCountDown.countDown();
          }
        });
      } catch (RemoteException e) {
        FidoLogger.e(TAG, "onServiceConnected>>>remote err:", e);
        throw new Fido2Exception(Fido2ErrorCode.SDK_ERR,
            "privilege operation err: " + e.getMessage());
      }
      try {
        if (!mOperationCountDown.await(SERVICE_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
          throw new Fido2Exception(Fido2ErrorCode.TIMEOUT, "privilege operation timeout");
        }
      } catch (InterruptedException e) {
        throw new Fido2Exception(Fido2ErrorCode.SDK_ERR,
            "wait fido2 client privilege operation err:" + e.getMessage());
      }
      // Fields written by the callback are read only after await returns, which orders them after
      // countDown.
      if (mOperationException != null) {
        throw mOperationException;
      }
      FidoLogger.i(TAG, "onResult>>>" + mFido2ClientResponse);
      return mFido2ClientResponse;
    } catch (Throwable throwable) {
      // Rethrows whatever was caught, including the checked Fido2Exception, unchanged even though
      // doOperation declares no checked exceptions.
      throw sneakyThrow(throwable);
    }
  }

  @Override
  protected void onServiceBind(IBinder iBinder) {
    mFidoPrivileged = IFIDOPrivileged.Stub.asInterface(iBinder);
  }

  @Override
  public void recycle() {
    if (mRecycled) {
      return;
    }
    super.recycle();
    // Cleared after unbinding so the released binder is not used again.
    mFidoPrivileged = null;
  }

  /**
   * 不声明受检异常而将其原样抛出
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
    // The cast to T is erased at runtime, so the throwable passes through without being wrapped.
    throw (T) throwable;
  }

}
