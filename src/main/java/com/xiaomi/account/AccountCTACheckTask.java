/*
 * Reads two global settings on a background thread and hands a pass or fail result to a listener
 * from onPostExecute, which AsyncTask runs on the main thread. The check fails only when the
 * device is not provisioned, the build is not international and the clause flag is zero. In every
 * other case it passes. cancelAndRelease clears the listener before cancelling, so a task that
 * finishes later has no one to report to.
 */
package com.xiaomi.account;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;

import com.xiaomi.accountsdk.utils.AccountLog;

import miui.os.Build;

/**
 * 检查手机是否用户协议开通，需异步检测
 */
public class AccountCTACheckTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "AccountCTACheckTask";

    private CheckResultListener mListener;

    public AccountCTACheckTask(CheckResultListener listener) {
        this.mListener = listener;
    }

    public interface CheckResultListener {
        void onCheckResult(boolean checkPass);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Context context = XiaomiAccountApp.getApp();
        // A missing setting reads as 0, so the device is treated as unprovisioned unless the value
        // is exactly 1.
        int provisioned = Settings.Global.getInt(context.getContentResolver(), "device_provisioned", 0);
        boolean isDeviceUnProvisioned = provisioned != 1;

        int agreed = Settings.Global.getInt(context.getContentResolver(), "clause_agreed", 0);
        boolean isClauseUnAgreed = agreed == 0;

        AccountLog.i(TAG, "doInBackground>>>" + "isDeviceUnProvisioned=" + isDeviceUnProvisioned
                + "   isInternational=" + Build.IS_INTERNATIONAL_BUILD
                + "   isClauseUnAgreed=" + isClauseUnAgreed);

        // Example: provisioned 0, non-international build and agreed 0 gives false. Changing any
        // one of these three (provisioned 1, an international build, or agreed 1) gives true.
        if (isDeviceUnProvisioned && !Build.IS_INTERNATIONAL_BUILD && isClauseUnAgreed) {
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (mListener != null) {
            mListener.onCheckResult(result);
        }
    }

    public void cancelAndRelease() {
        AccountLog.i(TAG, "cancelTask>>>");
        // The listener is nulled first, so a result that is already queued is dropped by the null
        // check in onPostExecute.
        mListener = null;
        cancel(true);
    }

}
