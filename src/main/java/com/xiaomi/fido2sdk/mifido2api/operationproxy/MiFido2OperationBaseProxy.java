/*
 * Binds to the FIDO2 client service and turns the asynchronous connection into a blocking call.
 * execute binds, waits up to 10 seconds on a latch released by onServiceConnected, then runs the
 * subclass's doOperation on the calling thread. Subclasses supply the bind Intent, keep the binder
 * from onServiceBind and clear it in recycle. After recycle, execute throws, so the instance
 * cannot be reused. Because ServiceConnection callbacks arrive on the main thread, execute must
 * run on another thread, or the latch can only time out.
 */
package com.xiaomi.fido2sdk.mifido2api.operationproxy;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.xiaomi.fido2sdk.common.Fido2ErrorCode;
import com.xiaomi.fido2sdk.common.Fido2Exception;
import com.xiaomi.fido2sdk.mifido2api.common.MiFido2ClientResponse;
import com.xiaomi.fido2sdk.mifido2api.common.MiFido2Constants;
import com.xiaomi.fido2sdk.mifido2api.common.RequestClientOperationInfo;
import com.xiaomi.fido2sdk.utils.FidoLogger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 用于构建与 fido2 client 端的绑定关系
 */
public abstract class MiFido2OperationBaseProxy implements ServiceConnection {
  /**
   * Upper bound in seconds that subclasses wait for the client's operation result once bound.
   */
  protected static final int SERVICE_TIMEOUT_SECONDS = 300;
  final protected String TAG = this.getClass().getSimpleName();
  /**
   * Volatile so that a recycle on one thread is seen by execute on another.
   */
  protected volatile boolean mRecycled = false;
  private final Context mContext;
  /**
   * 包括 fido client 普通请求，及密钥操作的某次请求，其包含有必要信息集合。
   */
  protected final RequestClientOperationInfo mServerRequestClientInfo;
  private CountDownLatch mBindServiceContDown;

  public MiFido2OperationBaseProxy(Context context, RequestClientOperationInfo requestClientOperationInfo) {
    // Keeping the application context means the binding does not hold on to the caller's Activity.
    this.mContext = context.getApplicationContext();
    this.mServerRequestClientInfo = requestClientOperationInfo;
  }

  private synchronized void bindService() throws Fido2Exception {
    // BIND_AUTO_CREATE starts the service if needed; a false result means nothing could be bound
    // and becomes an SDK_ERR.
    boolean bindResult = mContext.bindService(createMiFidoConnectIntent(), this, Context.BIND_AUTO_CREATE);
    FidoLogger.i(TAG, "bindService>>>" + bindResult);
    if (!bindResult) {
      throw new Fido2Exception(Fido2ErrorCode.SDK_ERR, Fido2ErrorCode.SDK_ERR.defErrorMsg + ": bind service false");
    }
  }

  protected abstract Intent createMiFidoConnectIntent();

  /**
   * construct the request params
   */
  protected final Intent createRequestParamsIntent() {
    Intent intent = new Intent();
    intent.putExtra(MiFido2Constants.KEY_CLIENT_MESSAGE, mServerRequestClientInfo.clientMessage);
    intent.putExtra(MiFido2Constants.KEY_CLIENT_OPERATION, mServerRequestClientInfo.operationType.name);
    intent.putExtra(MiFido2Constants.KEY_CLIENT_REQUEST_ID, mServerRequestClientInfo.requestId);
    return intent;
  }

  protected abstract MiFido2ClientResponse doOperation();

  /**
   * 绑定 fido2 client 服务，绑定成功后执行操作
   */
  public final MiFido2ClientResponse execute() throws Fido2Exception {
    if (mRecycled) {
      throw new Fido2Exception(Fido2ErrorCode.SDK_ERR, "your api wrapper has recycled, please create new instance");
    }
    // A fresh latch on each call lets execute run again on the same instance before recycle.
    mBindServiceContDown = new CountDownLatch(1);
    bindService();
    try {
      // On timeout the binding stays registered until recycle unbinds it.
      if (!mBindServiceContDown.await(10, TimeUnit.SECONDS)) {
        throw new Fido2Exception(Fido2ErrorCode.TIMEOUT, "bind fido2 client service time out");
      }
    } catch (InterruptedException e) {
      throw new Fido2Exception(Fido2ErrorCode.SDK_ERR, "wait bind fido2 client err:" + e.getMessage());
    }
    FidoLogger.i(TAG, "execute>>>begin do operation");
    return doOperation();
  }

  /**
   * This and onNullBinding only log and never release the latch, so execute then waits the full 10
   * seconds and fails with TIMEOUT.
   */
  @Override
  public final void onBindingDied(ComponentName name) {
    FidoLogger.i(TAG, "onBindingDied>>>");
  }

  @Override
  public final void onNullBinding(ComponentName name) {
    FidoLogger.i(TAG, "onNullBinding>>>");
  }

  protected abstract void onServiceBind(IBinder iBinder);

  @Override
  public void onServiceConnected(ComponentName name, IBinder iBinder) {
    FidoLogger.i(TAG, "onServiceConnected>>>");
    // The binder is stored before the latch is released, so doOperation sees it once execute
    // resumes.
    onServiceBind(iBinder);
    mBindServiceContDown.countDown();
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    FidoLogger.i(TAG, "onServiceDisconnected>>>");
  }

  /**
   * unbindService
   */
  public void recycle() {
    FidoLogger.i(TAG, "recycle>>>mRecycled=" + mRecycled);
    // Repeat calls return early, so unbindService runs at most once.
    if (mRecycled) {
      return;
    }
    mRecycled = true;
    mContext.unbindService(this);
  }

}
