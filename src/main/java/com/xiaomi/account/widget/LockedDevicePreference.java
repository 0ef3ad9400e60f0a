/*
 * A settings row for one locked device that lets the user remove it from the account through two
 * dialogs and a background request. The constructor fills the title and summary from the device
 * info. A click opens a list dialog; its first item opens a confirmation dialog, and confirming
 * runs the delete request on a background executor. The outcome is mapped to a result code and
 * passed to the callback set with setOnDeleteDeviceResultCallback, if any.
 */
package com.xiaomi.account.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.account.R;
import com.xiaomi.account.data.LockedDeviceInfo;
import com.xiaomi.account.data.LockedDeviceUIMetaInfo;
import com.xiaomi.account.exception.NullPassportInfoException;
import com.xiaomi.account.task.SimpleAsyncTask;
import com.xiaomi.account.utils.DeviceInfoRequest;
import com.xiaomi.accountsdk.account.exception.IllegalDeviceException;
import com.xiaomi.accountsdk.account.exception.InvalidVerifyCodeException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.CipherException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.passport.utils.ExecutorUtil;

import java.io.IOException;

public class LockedDevicePreference extends Preference {

    private static final String TAG = "LockedDevicePreference";

    private final Activity mActivity;

    private final LockedDeviceInfo mLockedDeviceInfo;

    private OnDeleteDeviceResultCallback mOnDeleteResultCallback;

    /**
     * Shared listener for the item list built in showDeleteLockDeviceNoticeDialog, where which is
     * the index of the tapped item.
     */
    private DialogInterface.OnClickListener mOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Index 0 is the device-specific delete entry and index 1 is the cancel entry, so the
            // item order in the dialog must match this check.
            if (which == 0) {
                confirmDeleteLockDevice();
            } else {
                dialog.dismiss();
            }
        }
    };

    /**
     * The activity is kept so that the later delete can reach its fragment manager for the
     * progress dialog and check whether it is finishing.
     */
    public LockedDevicePreference(Activity activity, LockedDeviceInfo item) {
        super(activity);
        this.mActivity = activity;
        this.mLockedDeviceInfo = item;
        initView(item);
    }

    /**
     * With a null item the row keeps no title or summary, and clicks only log a warning.
     */
    private void initView(LockedDeviceInfo item) {
        if (item != null) {
            String name;
            // The model name wins when present: a model name "X" with name "Y" gives "X", and an
            // empty model name falls back to "Y".
            if (TextUtils.isEmpty(item.modelName())) {
                name = item.name();
            } else {
                name = item.modelName();
            }

            if (item.isCurrentDevice()) {
                // The current device gets the local-device label appended directly to its name.
                name += getString(R.string.local_device);
            }

            setTitle(name);
            // The creation date is passed as the format argument of the first-login-time string.
            setSummary(getString(R.string.first_login_time, item.createDate()));
        }
    }

    @Override
    protected void onClick() {
        super.onClick();
        showDeleteLockDeviceNoticeDialog();
    }

    private void showDeleteLockDeviceNoticeDialog() {
        // This guard also protects confirmDeleteLockDevice, which reads the device type without a
        // null check and can only be reached from this dialog.
        if (mLockedDeviceInfo == null) {
            Log.w(TAG, "null device info");
            return;
        }

        // The delete entry's text depends on the device type, looked up through
        // LockedDeviceUIMetaInfo.
        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setTitle(getTitle())
                .setItems(new String[]{
                        getString(LockedDeviceUIMetaInfo
                                .fromLockedDeviceType(mLockedDeviceInfo.type())
                                .getDeleteTitle()),
                        getString(android.R.string.cancel)
                }, mOnClickListener)
                .create();
        alertDialog.show();
    }

    private final String getString(int id) {
        return getContext().getString(id);
    }

    private final String getString(int id, Object... args) {
        return getContext().getString(id, args);
    }

    /**
     * Second step: the delete runs only after OK is pressed; cancel just closes the dialog.
     */
    private void confirmDeleteLockDevice() {
        AlertDialog confirmDialog = new AlertDialog.Builder(getContext())
                .setTitle(getTitle())
                .setMessage(getString(LockedDeviceUIMetaInfo
                        .fromLockedDeviceType(mLockedDeviceInfo.type())
                        .getConfirmDeleteMessage()))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteLockDevice(mActivity, mLockedDeviceInfo);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        confirmDialog.show();
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public LockedDevicePreference setOnDeleteDeviceResultCallback(
            OnDeleteDeviceResultCallback callback) {
        this.mOnDeleteResultCallback = callback;
        return this;
    }

    /**
     * Runs the request off the UI thread and hands the mapped result to the callback after it
     * finishes.
     */
    private void deleteLockDevice(Activity activity, final LockedDeviceInfo info) {
        // With no usable activity the request is skipped and the callback is never called.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        SimpleAsyncTask<SimpleAsyncTask.ResultType> deleteDeviceAsyncTask = new SimpleAsyncTask.Builder<SimpleAsyncTask.ResultType>()
                .setProgressDialogMessage(activity.getFragmentManager(),
                        getString(R.string.passport_loading))
                .setDoInBackgroundRunnable(
                        new SimpleAsyncTask.DoInBackgroundRunnable<SimpleAsyncTask.ResultType>() {
                            @Override
                            public SimpleAsyncTask.ResultType run() {
                                // Each checked exception maps to one result code; invalid
                                // responses and cipher errors both become ERROR_SERVER, and
                                // missing passport info becomes ERROR_UNKNOWN.
                                SimpleAsyncTask.ResultType result;
                                try {
                                    DeviceInfoRequest.getInstance().deleteLockDevice(info, null, false);
                                    result = SimpleAsyncTask.ResultType.SUCCESS;
                                } catch (AuthenticationFailureException e) {
                                    AccountLog.e(TAG, "delete lock device", e);
                                    result = SimpleAsyncTask.ResultType.ERROR_AUTH_FAIL;
                                } catch (AccessDeniedException e) {
                                    AccountLog.e(TAG, "delete lock device", e);
                                    result = SimpleAsyncTask.ResultType.ERROR_ACCESS_DENIED;
                                } catch (InvalidResponseException e) {
                                    AccountLog.e(TAG, "delete lock device", e);
                                    result = SimpleAsyncTask.ResultType.ERROR_SERVER;
                                } catch (CipherException e) {
                                    AccountLog.e(TAG, "delete lock device", e);
                                    result = SimpleAsyncTask.ResultType.ERROR_SERVER;
                                } catch (IOException e) {
                                    AccountLog.e(TAG, "delete lock device", e);
                                    result = SimpleAsyncTask.ResultType.ERROR_NETWORK;
                                } catch (IllegalDeviceException e) {
                                    AccountLog.e(TAG, "delete lock device", e);
                                    result = SimpleAsyncTask.ResultType.ERROR_DEVICE_ID;
                                } catch (InvalidVerifyCodeException e) {
                                    AccountLog.e(TAG, "delete lock device", e);
                                    result = SimpleAsyncTask.ResultType.ERROR_VERIFY_CODE;
                                } catch (NullPassportInfoException e) {
                                    AccountLog.e(TAG, "delete lock device", e);
                                    result = SimpleAsyncTask.ResultType.ERROR_UNKNOWN;
                                }
                                return result;
                            }
                        })
                .setOnPostExecuteRunnable(
                        new SimpleAsyncTask.OnPostExecuteRunnable<SimpleAsyncTask.ResultType>() {
                            @Override
                            public void run(SimpleAsyncTask.ResultType result) {
                                // The callback is read when the task finishes, so one set after
                                // the click is still used; without one the result is dropped.
                                if (mOnDeleteResultCallback != null) {
                                    mOnDeleteResultCallback.call(result);
                                }
                            }
                        })
                .build();
        deleteDeviceAsyncTask.executeOnExecutor(ExecutorUtil.getExecutor());
    }

    public interface OnDeleteDeviceResultCallback {
        void call(SimpleAsyncTask.ResultType result);
    }
}
