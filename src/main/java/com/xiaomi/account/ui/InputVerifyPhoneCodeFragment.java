/*
 * Confirms a device-lock change with an SMS verification code. sendVerifyCode asks the server to
 * send a ticket to the given number; on success it starts the base class countdown and shows a
 * toast. doAfterGetVerifyCode then uses the code either to remove a selected locked device or to
 * set the device-lock switch, depending on the arguments. Both operations run as SimpleAsyncTask
 * instances on the shared executor and turn each checked exception into a ResultType. Back on the
 * main thread they either finish the activity with RESULT_OK or show that result's error message.
 * Only the send task is kept in a field, so it alone is cancelled in onDestroy.
 */
package com.xiaomi.account.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.xiaomi.account.R;
import com.xiaomi.account.data.LockedDeviceInfo;
import com.xiaomi.account.exception.NullPassportInfoException;
import com.xiaomi.account.task.SimpleAsyncTask;
import com.xiaomi.account.task.SimpleAsyncTask.DoInBackgroundRunnable;
import com.xiaomi.account.task.SimpleAsyncTask.OnPostExecuteRunnable;
import com.xiaomi.account.task.SimpleAsyncTask.ResultType;
import com.xiaomi.account.utils.DeviceInfoRequest;
import com.xiaomi.accountsdk.account.exception.IllegalDeviceException;
import com.xiaomi.accountsdk.account.exception.InvalidVerifyCodeException;
import com.xiaomi.accountsdk.account.exception.SendVerifyCodeExceedLimitException;
import com.xiaomi.accountsdk.account.exception.UserRestrictedException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.CipherException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.passport.ui.AbstractVerifyCodeFragment;
import com.xiaomi.passport.utils.ExecutorUtil;

import java.io.IOException;

public class InputVerifyPhoneCodeFragment extends AbstractVerifyCodeFragment {

    private static final String TAG = "InputVerifyPhoneCodeFragment";

    @Override
    protected String getPageName() {
        return TAG;
    }

    /**
     * The most recent send task. It is replaced only once it is no longer running, so taps during
     * a request are ignored.
     */
    private SimpleAsyncTask<ResultType> mSendVerifyCodeTask;

    /**
     * The address is stored under "phone" in the caller's bundle, replacing any existing value. A
     * null bundle is replaced by a new one.
     */
    public static InputVerifyPhoneCodeFragment getInstance(String address, Bundle data) {
        if (data == null) {
            data = new Bundle();
        }

        data.putString("phone", address);

        InputVerifyPhoneCodeFragment f = new InputVerifyPhoneCodeFragment();

        f.setArguments(data);

        return f;
    }

    @Override
    public void onDestroy() {
        // A pending send request is cancelled with interruption and forgotten before the base
        // class is destroyed.
        if (mSendVerifyCodeTask != null) {
            mSendVerifyCodeTask.cancel(true);
            mSendVerifyCodeTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void doAfterGetVerifyCode(String phoneNum, String verifyCode, boolean isTrustDevice) {

        // A missing key reads as false, so false is sent to the switch unless the caller passed
        // the flag.
        final boolean DeviceLockFlag = getArguments().getBoolean("extra_device_lock_flag");
        // When a locked device was selected, the code is used to delete that device and the flag
        // is ignored. Otherwise the flag is applied to the switch.
        final LockedDeviceInfo lockedDeviceInfo = (LockedDeviceInfo) getArguments().
                getParcelable("extra_selected_locked_device_info");
        // The code and the trust-device choice are copied into final locals so the anonymous
        // runnable can capture them.
        final String token = verifyCode;
        final boolean status = isTrustDevice;
        // This task is held only in a local. Results that arrive after the activity is gone or
        // finishing are dropped by the post-execute check.
        SimpleAsyncTask<ResultType> task = new SimpleAsyncTask.Builder<SimpleAsyncTask.ResultType>()
                .setDoInBackgroundRunnable(new DoInBackgroundRunnable<ResultType>() {
                    @Override
                    public ResultType run() {
                        ResultType result;
                        try {
                            if (lockedDeviceInfo != null) {
                                // status carries the user's trust-device choice into the request.
                                DeviceInfoRequest.getInstance().deleteLockDevice(lockedDeviceInfo, token, status);
                            }else{
                                DeviceInfoRequest.getInstance().setDeviceLockSwitchFlag(DeviceLockFlag,token, status);
                            }

                            // SUCCESS is reached only when the chosen request returned without
                            // throwing.
                            result = ResultType.SUCCESS;
                        } catch (AccessDeniedException e) {
                            Log.e(TAG, "do with verify code", e);
                            result = ResultType.ERROR_ACCESS_DENIED;
                        } catch (AuthenticationFailureException e) {
                            Log.e(TAG, "do with verify code", e);
                            result = ResultType.ERROR_AUTH_FAIL;
                        } catch (InvalidResponseException e) {
                            Log.e(TAG, "do with verify code", e);
                            result = ResultType.ERROR_SERVER;
                        } catch (CipherException e) {
                            Log.e(TAG, "do with verify code", e);
                            result = ResultType.ERROR_SERVER;
                        } catch (IOException e) {
                            Log.e(TAG, "do with verify code", e);
                            result = ResultType.ERROR_NETWORK;
                        } catch (IllegalDeviceException e) {
                            Log.e(TAG, "do with verify code", e);
                            result = ResultType.ERROR_DEVICE_ID;
                        } catch (UserRestrictedException e) {
                            Log.e(TAG, "do with verify code", e);
                            result = ResultType.ERROR_USER_ACTION_RESTRICTED;
                        } catch (InvalidVerifyCodeException e) {
                            Log.e(TAG, "do with verify code", e);
                            result = ResultType.ERROR_VERIFY_CODE;
                        } catch (NullPassportInfoException e) {
                            Log.e(TAG, "do with verify code", e);
                            result = ResultType.ERROR_UNKNOWN;
                        }
                        return result;
                    }
                })
                .setOnPostExecuteRunnable(new OnPostExecuteRunnable<ResultType>() {
                    @Override
                    public void run(ResultType result) {
                        // UI work is skipped when no result came back or the activity is gone or
                        // closing, so the getActivity calls below see a live activity.
                        if (result == null || getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }

                        // Success reports RESULT_OK and closes the screen. Any error keeps the
                        // screen open, shows the message tied to that result, and lets the user
                        // try again.
                        if (result.success()) {
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        } else {
                            showErrorMessageDialog(getString(result.getErrorMessageResId()));
                        }
                    }
                }).build();

        task.executeOnExecutor(ExecutorUtil.getExecutor());

    }

    @Override
    public void sendVerifyCode(String phoneNum) {
        // A new task is built when none exists or the previous one has finished. While a task is
        // running, the call does nothing.
        if (mSendVerifyCodeTask == null || !mSendVerifyCodeTask.isRunning()) {
            mSendVerifyCodeTask =new SimpleAsyncTask.Builder<SimpleAsyncTask.ResultType>()
                    .setDoInBackgroundRunnable(new DoInBackgroundRunnable<ResultType>() {
                        @Override
                        public ResultType run() {
                            ResultType result;
                            try {
                                // phoneNum is effectively final, so the anonymous runnable can
                                // read it directly.
                                DeviceInfoRequest.getInstance().sendDeviceLockTicket(phoneNum);
                                result = ResultType.SUCCESS;
                            } catch (AccessDeniedException e) {
                                Log.e(TAG, "send verify code", e);
                                result = ResultType.ERROR_ACCESS_DENIED;
                            } catch (AuthenticationFailureException e) {
                                Log.e(TAG, "send verify code", e);
                                result = ResultType.ERROR_AUTH_FAIL;
                            } catch (InvalidResponseException e) {
                                Log.e(TAG, "send verify code", e);
                                result = ResultType.ERROR_SERVER;
                            } catch (CipherException e) {
                                Log.e(TAG, "send verify code", e);
                                result = ResultType.ERROR_SERVER;
                            } catch (IOException e) {
                                Log.e(TAG, "send verify code", e);
                                result = ResultType.ERROR_NETWORK;
                            } catch (IllegalDeviceException e) {
                                Log.e(TAG, "send verify code", e);
                                result = ResultType.ERROR_DEVICE_ID;
                            } catch (SendVerifyCodeExceedLimitException e) {
                                Log.e(TAG, "send verify code", e);
                                result = ResultType.ERROR_GET_PHONE_VERIFY_CODE_OVER_LIMIT;
                            } catch (NullPassportInfoException e) {
                                Log.e(TAG, "send verify code", e);
                                result = ResultType.ERROR_UNKNOWN;
                            }
                            return result;
                        }
                    })
                    .setOnPostExecuteRunnable(new OnPostExecuteRunnable<ResultType>() {
                        @Override
                        public void run(ResultType result) {
                            if (result == null || getActivity() == null || getActivity().isFinishing()) {
                                return;
                            }

                            if (result.success()) {
                                // The countdown and the toast follow only a request the server
                                // accepted. A failure shows a dialog and leaves the resend action
                                // free.
                                countDownGetVerifyCodeTime();
                                Toast.makeText(getActivity(), R.string.sms_send_success, Toast.LENGTH_LONG).show();
                            } else {
                                showErrorMessageDialog(getString(result.getErrorMessageResId()));
                            }
                        }
                    }).build();

            mSendVerifyCodeTask.executeOnExecutor(ExecutorUtil.getExecutor());
        }
    }

}
