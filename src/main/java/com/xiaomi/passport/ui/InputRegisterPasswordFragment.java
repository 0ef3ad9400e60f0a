/*
 * Collects a new password twice, checks it, and then either registers an account from stored
 * phone-token parameters or resets an existing account's password, depending on a flag in the
 * fragment arguments. The two factory methods write the argument bundle, and onCreate reads it
 * back into fields, so arguments must be set before the fragment is created. A confirm click runs
 * checkPassword, then doAfterGetPasswordSuccess, which calls the inherited registerByPhone or
 * starts a ResetPasswordTask on the shared executor. The inline error prompt is cleared on any
 * edit and carried across recreation through saved state. Running tasks are cancelled in
 * onDestroy.
 */
package com.xiaomi.passport.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentActivity;

import com.xiaomi.account.AnimationRes;
import com.xiaomi.account.IdRes;
import com.xiaomi.account.LayoutRes;
import com.xiaomi.account.StringIds;
import com.xiaomi.accountsdk.account.AccountApi;
import com.xiaomi.accountsdk.account.data.PhoneTokenRegisterParams;
import com.xiaomi.accountsdk.account.serverpassthrougherror.PassThroughErrorHandler;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.passport.ui.internal.util.SysHelper;
import com.xiaomi.passport.utils.ActivityFinishUtil;
import com.xiaomi.passport.utils.ExecutorUtil;
import com.xiaomi.passport.utils.SystemHelper;
import com.xiaomi.passport.v2.ui.BaseLoginFragment2;
import com.xiaomi.passport.widget.SetPasswordView;

import com.xiaomi.accountsdk.request.AccessDeniedException;
import exception.AuthFailedException;
import com.xiaomi.accountsdk.request.InvalidResponseException;

import common.Logger;

import java.io.IOException;

import miuix.provision.ProvisionIds;

import register.RegByEmailTask;

import account.error.RequestException;

public class InputRegisterPasswordFragment extends BaseLoginFragment2 implements View.OnClickListener {
    private static final String TAG = "InputRegisterPasswordFragment";

    // Boolean to distinguish this instance is used by set or reset password
    private static final String KEY_SET_NOT_RESET_PASS = "set_password";
    private static final String EXTRA_IDENTITY_AUTH_TOKEN = "extra_identity_auth_token";
    private static final String EXTRA_IDENTITY_POST_HINT = "extra_identity_post_hint";
    private static final String EXTRA_IDENTITY_SLH = "extra_identity_slh";
    /**
     * Saved-state key holding the inline invalid-password message, so an error shown before
     * recreation is shown again afterwards.
     */
    private static final String KEY_PWD_INVALID_PROMPT_MSG = "pwd_invalid_prompt_msg";
    private static final String KEY_PHONE_REGISTER_PARAMS = "activator_phone_register_params";
    /**
     * Read once in onCreate and then removed from the arguments.
     */
    private static final String KEY_FROM_LOGIN_ENTRANCE = "from_login_entrance";

    private SetPasswordView mPasswordView;
    private SetPasswordView mConfirmPasswordView;
    private Button mConfirmBtn;
    private TextView mPasswordInvalidPromptMsg;

    /**
     * True selects registration and false selects reset; it stays true when there are no arguments
     * or the flag is absent.
     */
    private boolean mSetNotResetPwd = true;
    private String mUserId;
    private String mIdentityAuthToken;
    private  String mIdentityPostHint;
    private String mIdentitySlh;
    private PhoneTokenRegisterParams mPhoneTokenRegisterParams;
    private String mTicketToken;
    private String mPackageName;
    private boolean mIsUpLinkReg;
    private RegByEmailTask mRegByPhoneTask;
    /**
     * Holds the latest reset task, so a second confirm click can cancel the first one and
     * onDestroy can cancel whatever is still running.
     */
    private ResetPasswordTask mResetPwdTask;
    private boolean mFromLoginEntrance;

    /**
     * Builds the registration instance. The caller's requestBundle is copied first, so the keys
     * put after it replace any entries of the same name that it carried.
     */
    public static InputRegisterPasswordFragment newInstance(boolean fromLoginEntrance,
                                                            PhoneTokenRegisterParams params,
                                                            Bundle requestBundle, BaseFragment.OnLoginInterface onLoginInterface) {
        InputRegisterPasswordFragment fragment = new InputRegisterPasswordFragment();
        Bundle args = new Bundle();
        if (requestBundle != null) {
            args.putAll(requestBundle);
        }
        args.putParcelable(KEY_PHONE_REGISTER_PARAMS, params);
        args.putBoolean(KEY_SET_NOT_RESET_PASS, true);
        args.putBoolean(KEY_FROM_LOGIN_ENTRANCE, fromLoginEntrance);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the reset instance. The user id, ticket token and three identity values go under the
     * keys onCreate reads, and the flag is set to false so the confirm click takes the reset path.
     */
    public static InputRegisterPasswordFragment newResetPasswordInstance(String userId, String ticketToken, String identityAuthToken, String identityPostHint, String identitySlh, Bundle requestBundle) {
        Bundle args = new Bundle();
        if (requestBundle != null) {
            args.putAll(requestBundle);
        }
        args.putString("extra_user_id", userId);
        args.putString("extra_ticket_token", ticketToken);
        args.putString(EXTRA_IDENTITY_AUTH_TOKEN, identityAuthToken);
        args.putString(EXTRA_IDENTITY_POST_HINT, identityPostHint);
        args.putString(EXTRA_IDENTITY_SLH, identitySlh);
        args.putBoolean(KEY_SET_NOT_RESET_PASS, false);
        InputRegisterPasswordFragment fragment = new InputRegisterPasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // With null arguments every field keeps its default: strings stay null and the mode stays
        // registration.
        if (args != null) {
            mPackageName = args.getString("androidPackageName");
            mUserId = args.getString("extra_user_id");
            mIdentityAuthToken = args.getString(EXTRA_IDENTITY_AUTH_TOKEN);
            mIdentityPostHint = args.getString(EXTRA_IDENTITY_POST_HINT);
            mIdentitySlh = args.getString(EXTRA_IDENTITY_SLH);
            mTicketToken = args.getString("extra_ticket_token");
            mIsUpLinkReg = args.getBoolean("extra_is_uplink_reg");
            mSetNotResetPwd = args.getBoolean(KEY_SET_NOT_RESET_PASS, true);
            mPhoneTokenRegisterParams = args.getParcelable(KEY_PHONE_REGISTER_PARAMS);
            mFromLoginEntrance = args.getBoolean(KEY_FROM_LOGIN_ENTRANCE);
            // The arguments bundle is kept across recreation, so removing this key means a later
            // onCreate with the same arguments reads false.
            args.remove(KEY_FROM_LOGIN_ENTRANCE);
        }

        // The callback is bound to this fragment's lifecycle. It records a click stat and then
        // disables itself before asking the activity to handle back, so the dispatcher passes that
        // second back press on to other handlers instead of looping into this callback again.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new androidx.activity.OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                setPwdStat("click", "593.137.0.1.49411", null);
                if (isEnabled()) {
                    setEnabled(false);
                    requireActivity().onBackPressed();
                }
            }
        });
        // Records one exposure stat each time onCreate runs.
        setPwdStat("expose", "593.137.0.1.49409", null);
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    protected int getActionBarTitle() {
        return StringIds.set_password_title;
    }

    /**
     * SysHelper.checkPassword compares the two entries and returns a message when they are not
     * acceptable. A non-empty message is shown under the fields and blocks submission, while a
     * null or empty result means the password is accepted.
     */
    private boolean checkPassword() {
        String pwd = getPassword();
        String pwdInput = mConfirmPasswordView.getPassword();
        String invalidMsg = SysHelper.checkPassword(getContext(), pwd, pwdInput);
        if (!TextUtils.isEmpty(invalidMsg)) {
            Logger.w(TAG, "InputRegisterPasswordFragment>>set password invalid");
            mPasswordInvalidPromptMsg.setText(invalidMsg);
            return false;
        }

        return true;
    }

    /**
     * Setup-guide header: it sets the title and animation, clears the subtitle, turns the back
     * view on and passes false to the skip and next setup calls.
     */
    private void initProvisionView() {
        setTitle(StringIds.set_password_title);
        setSubTitle("");
        setAnimationView(AnimationRes.set_password);
        initProvisionBackView(true);
        initProvisionSkipView(false);
        initProvisionNextView(false, null);
    }

    @Override
    public View onInflateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        setCompatActivityActionBarTitle(getString(StringIds.set_password_title));
        // The setup-guide flag picks between two layouts, and both must contain the ids looked up
        // below.
        final int layout = mOnSetupGuide ? LayoutRes.fragment_input_register_password_provision : LayoutRes.fragment_input_register_password;
        final View root = inflater.inflate(layout, container, false);
        mPasswordView = root.findViewById(IdRes.password);
        mConfirmPasswordView = root.findViewById(IdRes.confirm_password);
        addTextListener(mPasswordView);
        addTextListener(mConfirmPasswordView);
        mPasswordView.setEnableTextSave(true);
        mConfirmPasswordView.setEnableTextSave(true);
        mPasswordInvalidPromptMsg = root.findViewById(IdRes.password_invalid_prompt);
        mConfirmBtn = root.findViewById(IdRes.confirm_button);
        mConfirmBtn.setOnClickListener(this);
        final TextView pwdTip = root.findViewById(IdRes.password_tip);
        if (pwdTip != null) {
            // Fills the two placeholders of the length hint with 8 and 16. The tip view is
            // optional, because findViewById returns null when a layout lacks it.
            pwdTip.setText(String.format(getResources().getString(StringIds.password_length_hint), 8, 16));
        }
        // Restores the message written by onSaveInstanceState, so the error survives a
        // configuration change.
        if (savedInstanceState != null) {
            final String invalidMsg = savedInstanceState.getString(KEY_PWD_INVALID_PROMPT_MSG);
            if (!TextUtils.isEmpty(invalidMsg)) {
                mPasswordInvalidPromptMsg.setText(invalidMsg);
            }
        }
        // In the setup guide the base class builds an outer view with a provision container. The
        // password form is added into that container, and the outer view is returned instead of
        // the form.
        if (mOnSetupGuide) {
            final View layoutProvision = super.onInflateView(inflater, container, savedInstanceState);
            ViewGroup viewGroup = layoutProvision.findViewById(ProvisionIds.provision_container);
            viewGroup.addView(root);
            initProvisionView();
            return layoutProvision;
        } else {
            return root;
        }
    }

    /**
     * Any edit in either field clears the error prompt, so a message about earlier input does not
     * stay on screen. The watchers are attached before the prompt view is looked up in
     * onInflateView, which is why the callback checks for null.
     */
    private void addTextListener(SetPasswordView view) {
        view.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (mPasswordInvalidPromptMsg != null) {
                    mPasswordInvalidPromptMsg.setText("");
                }
            }
        });
    }

    /**
     * Sends the checked password to registration or reset according to the mode read in onCreate.
     */
    private void doAfterGetPasswordSuccess(String password) {
        if (mSetNotResetPwd) {
            onRegisterByPhone(password);
        } else {
            onResetPassword(password);
        }
    }

    private String getPassword() {
        String passwd = mPasswordView.getPassword();
        return passwd;
    }

    /**
     * Copies the stored registration parameters, adds the password and the inherited service id,
     * and passes the result to the base class's registerByPhone together with the login-entrance
     * flag.
     */
    private void onRegisterByPhone(String password) {
        final PhoneTokenRegisterParams params = PhoneTokenRegisterParams.copyFrom(mPhoneTokenRegisterParams)
                .setPassword(password).setServiceId(mServiceId).build();
        registerByPhone(params, mFromLoginEntrance);
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button is handled. The password is read again after validation, and it
        // is the value from the first field.
        if (v == mConfirmBtn) {
            if (checkPassword()) {
                final String password = getPassword();
                doAfterGetPasswordSuccess(password);
            }
        }
    }

    /**
     * Cancelling the previous task stops its onPostExecute from running. Its onCancelled dismisses
     * its progress dialog, so only the newest attempt shows a result.
     */
    private void onResetPassword(String password) {
        if (mResetPwdTask != null) {
            mResetPwdTask.cancel(true);
        }
        mResetPwdTask = new ResetPasswordTask(password);
        mResetPwdTask.executeOnExecutor(ExecutorUtil.getExecutor());
    }

    /**
     * Calls AccountApi.resetPassword off the main thread and turns the outcome into a code paired
     * with optional pass-through error info. Only ERROR_SERVER carries that info. onPreExecute
     * shows a progress dialog on the UI thread, and onPostExecute dismisses it before acting on
     * the code.
     */
    private class ResetPasswordTask extends AsyncTask<Void, Void, Pair<Integer, PassThroughErrorInfo>> {
        private static final int RESULT_OK = 0;
        private static final int ERROR_NETWORK = 1;
        private static final int ERROR_SERVER = 2;
        private static final int ERROR_INVALID_PWD = 3;
        private static final int ERROR_UNKNOWN = 4;
        private static final int ERROR_AUTH_FAIL = 5;

        private SimpleDialogFragment mProgressDialog;
        private String mPassword;

        protected ResetPasswordTask(String password) {
            mPassword = password;
        }

        /**
         * Each checked exception maps to one code: IO to network, invalid response to server (with
         * its pass-through info), request to invalid password, access denied to unknown, and auth
         * failure to auth fail. Unchecked exceptions are not caught here.
         */
        @Override
        protected Pair<Integer, PassThroughErrorInfo> doInBackground(Void... params) {
            try {
                AccountApi.resetPassword(mUserId, mPassword, mIdentityAuthToken,
                        mIdentityPostHint, mIdentitySlh);
                return new Pair<>(RESULT_OK, null);
            } catch (IOException e) {
                Logger.e(TAG, "ResetPasswordTask error", e);
                return new Pair<>(ERROR_NETWORK, null);
            } catch (InvalidResponseException e) {
                Logger.e(TAG, "ResetPasswordTask error", e);
                return new Pair<>(ERROR_SERVER, e.getPassThroughErrorInfo());
            } catch (RequestException e) {
                Logger.e(TAG, "ResetPasswordTask error", e);
                return new Pair<>(ERROR_INVALID_PWD, null);
            } catch (AccessDeniedException e) {
                Logger.e(TAG, "ResetPasswordTask error", e);
                return new Pair<>(ERROR_UNKNOWN, null);
            } catch (AuthFailedException e) {
                Logger.e(TAG, "ResetPasswordTask error", e);
                return new Pair<>(ERROR_AUTH_FAIL, null);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            final FragmentActivity activity = getActivity();
            // The dialog is created only while the activity exists and is not finishing. Otherwise
            // mProgressDialog stays null.
            if (activity != null && !activity.isFinishing()) {
                mProgressDialog =
                        new SimpleDialogFragment.AlertDialogFragmentBuilder(2)
                                .setMessage(activity.getString(StringIds.setting_password))
                                .setCancelable(false)
                                .create();
                mProgressDialog.show(activity.getSupportFragmentManager(), "Setting progress");
            }
        }

        @Override
        protected void onPostExecute(Pair<Integer, PassThroughErrorInfo> result) {
            mProgressDialog.dismissAllowingStateLoss();
            final FragmentActivity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                // On success it starts account login with the user id, the new password, the
                // package name and the ticket token, marks the activity result OK and finishes
                // with an animation.
                if (result.first == RESULT_OK) {
                    SystemHelper.startXiaomiAccountLogin(activity,
                            mUserId, mPassword, mPackageName, mTicketToken);
                    activity.setResult(FragmentActivity.RESULT_OK);
                    ActivityFinishUtil.finishWithAnimation(activity, true);
                    return;
                } else if (result.first == ERROR_SERVER) {
                    // Server errors go to PassThroughErrorHandler with the server's info and a
                    // fallback info object that carries the generic server-error text.
                    PassThroughErrorHandler.handle(
                            getActivity(), result.second, new PassThroughErrorInfo.PassThroughErrorInfoBuilder()
                                    .setMessage(InputRegisterPasswordFragment.this.getString(StringIds.error_server))
                                    .build()
                    );
                    return;
                } else {
                    // Every other code opens an alert whose title is the reset-error string and
                    // whose message comes from getErrorMessage. The OK button has no listener.
                    final SimpleDialogFragment dialog =
                            new SimpleDialogFragment.AlertDialogFragmentBuilder(1)
                                    .setTitle(InputRegisterPasswordFragment.this.getString(StringIds.reset_password_error_title))
                                    .setMessage(getErrorMessage(result.first))
                                    .create();
                    dialog.setPositiveButton(android.R.string.ok, null);
                    dialog.show(activity.getSupportFragmentManager(), "Reset password alert");
                }
            }

            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled(Pair<Integer, PassThroughErrorInfo> result) {
            if (mProgressDialog != null) {
                mProgressDialog.dismissAllowingStateLoss();
            }
            super.onCancelled(result);
        }

        /**
         * Converts a result code into its localized string and returns null for any code outside
         * the five error constants.
         */
        private String getErrorMessage(int errorCode) {
            String message;
            switch (errorCode) {
                case ERROR_NETWORK:
                    message = InputRegisterPasswordFragment.this.getString(StringIds.error_network);
                    break;
                case ERROR_SERVER:
                    message = InputRegisterPasswordFragment.this.getString(StringIds.error_server);
                    break;
                case ERROR_INVALID_PWD:
                    message = InputRegisterPasswordFragment.this.getString(StringIds.error_invalid_password);
                    break;
                case ERROR_UNKNOWN:
                    message = InputRegisterPasswordFragment.this.getString(StringIds.error_unknown);
                    break;
                case ERROR_AUTH_FAIL:
                    message = InputRegisterPasswordFragment.this.getString(StringIds.error_auth_fail);
                    break;
                default:
                    message = null;
            }

            return message;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only a non-empty prompt is saved, so onInflateView finds no key when there was no error.
        final String invalidMsg = (String) mPasswordInvalidPromptMsg.getText();
        if (!TextUtils.isEmpty(invalidMsg)) {
            outState.putString(KEY_PWD_INVALID_PROMPT_MSG, invalidMsg);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels and clears both task references before the fragment is destroyed, so no task
        // result is delivered afterwards.
        if (mRegByPhoneTask != null) {
            mRegByPhoneTask.cancel(true);
            mRegByPhoneTask = null;
        }
        if (mResetPwdTask != null) {
            mResetPwdTask.cancel(true);
            mResetPwdTask = null;
        }
        super.onDestroy();
    }
}
