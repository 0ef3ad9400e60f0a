/*
 * Callback passed to the key chain service that turns its asynchronous reply into a blocking call.
 * onGetAppKeyResult stores the code, message and JSON, then releases a one-shot latch. getResult
 * waits up to 60 seconds for that latch, throws on a non-zero code, and then decrypts and parses
 * the JSON through AppKeyServiceManager. Reusing the object requires resetCountDown before the
 * next request, because a released latch stays open.
 */
package com.xiaomi.e2ee.appkey;

import android.util.Log;

import common.AppKeyException;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public class OnGetAppKeyCallback extends IGetAppKeyCallback.Stub {

    private static final String TAG = "OnGetAppKeyCallback";
    private static final int REMOTE_CALL_TIMEOUT_DELAY = 60000;

    /**
     * One-shot latch: once counted down, every later await returns immediately.
     */
    private CountDownLatch mCountDownLatch = new CountDownLatch(1);

    private String mAppKeyInfoJsonResult;
    private int mResultCode;
    private String mRemoteMessage;

    private void checkResultCode() throws AppKeyException {
        if (mResultCode != 0) {
            throw new AppKeyException(mResultCode, mRemoteMessage);
        }
    }

    private void setResult(String jsonAesAppKeyInfo, int resultCode, String remoteMessage) {
        Log.i(TAG, "remote call success, result code is " + resultCode
                + ", message is " + remoteMessage);
        this.mResultCode = resultCode;
        this.mAppKeyInfoJsonResult = jsonAesAppKeyInfo;
        this.mRemoteMessage = remoteMessage;
        mCountDownLatch.countDown();
    }

    private void waitForResult() throws InterruptedException, AppKeyException {
        // If no reply arrives within 60000 ms, getResult fails with code -200.
        boolean flag = mCountDownLatch.await(REMOTE_CALL_TIMEOUT_DELAY, TimeUnit.MILLISECONDS);
        if (!flag) {
            throw new AppKeyException(-200, "remote call timeout.");
        }
    }

    public AppKeyInfo getResult() throws InterruptedException, AppKeyException {
        try {
            waitForResult();
            checkResultCode();
            // 开关关闭，localAppKey直接返回null
            if (mAppKeyInfoJsonResult == null) {
                Log.i(TAG, "E2EE is close, return null");
                return null;
            }
            // A JSONException from decryption or parsing becomes code -300. AppKeyException from
            // decryption passes through unchanged.
            String jsonAppKeyInfo = AppKeyServiceManager.getInstance().decryptAppKeyInfo(mAppKeyInfoJsonResult);
            return AppKeyInfo.fromJson(jsonAppKeyInfo);
        } catch (JSONException e) {
            throw new AppKeyException(-300, e);
        }
    }

    @Override
    public void onGetAppKeyResult(String jsonAesAppKeyInfo, int code, String msg) {
        setResult(jsonAesAppKeyInfo, code, msg);
    }

    /**
     * A fresh latch makes the next getResult wait for a new reply. The stored fields keep their
     * old values until setResult runs again.
     */
    public void resetCountDown() {
        this.mCountDownLatch = new CountDownLatch(1);
    }
}
