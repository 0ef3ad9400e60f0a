/*
 * Asks the user, in a dialog, whether a calling app may sign in with the device's Xiaomi account,
 * and reports the choice as the activity result. onCreate runs three gates in order: intent data,
 * whitelist permission and account presence, each ending with its own result code. The dialog
 * cannot be cancelled. Each button handler stores a code in mDismissResult and dismisses the
 * dialog, and the dismiss listener is where the result is set and the activity finishes. The
 * avatar loads on a background task while the dialog is up, and onDestroy tears down both the task
 * and the dialog.
 */
package com.xiaomi.account.ui;

import android.accounts.Account;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.account.IdRes;
import com.xiaomi.account.LayoutRes;
import com.xiaomi.account.StringIds;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.ui.LicenseActivity;
import com.xiaomi.passport.utils.ExecutorUtil;

import appstyle.StyleRes;
import app.whitelist.AppWhiteListManager;
import account.cloud.CallerPackageResolver;
import account.cloud.ThemeHelper;
import account.cloud.ToastUtils;
import account.risk.LicenseHelper;
import account.tasks.ResultCallback;
import common.Logger;

import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.AppCompatActivity;

/**
 * 提供小米账号系统授权功能
 *
 * <p>需要提供的参数
 * <li>STRING_3RD_APP_SID_OR_AUTH_TYPE（必须）
 * <li>STRING_3RD_APP_NAME（可选）
 * <li>BOOL_SHOW_OTHER_LOGIN（可选）
 */
public class SystemAccountAuthDialogActivity extends AppCompatActivity {

    public static final String TAG = "SystemAccountAuthDialogActivity";

    /**
     * 0 equals Activity.RESULT_CANCELED and RESULT_OK is -1, so callers can test the cancel and
     * system-login outcomes with the standard constants.
     */
    public static final int RESULT_CODE_CANCEL = 0;
    public static final int RESULT_CODE_LOGIN_WITH_SYSTEM = RESULT_OK;
    public static final int RESULT_CODE_LOGIN_WITH_OTHER = -2;
    public static final int RESULT_CODE_NO_ACCOUNT = -3;
    public static final int RESULT_CODE_ERROR_PARAM = -4;
    public static final int RESULT_CODE_NO_PERMISSION = -5;
    /**
     * Sent when the dialog closes without any button setting a result, for example when
     * dismissAuthDialog runs from onDestroy.
     */
    public static final int RESULT_CODE_NO_OPERATION = -1000;

    public static final String BOOL_SHOW_OTHER_LOGIN = "show_other_login";
    public static final String STRING_3RD_APP_NAME = "3rd_app_name";
    public static final String STRING_3RD_APP_SID_OR_AUTH_TYPE = "3rd_app_sid_or_auth_type";

    /**
     * Written by the button handlers and read by the dismiss listener; it keeps the no-operation
     * value unless a button stored another code.
     */
    private int mDismissResult = RESULT_CODE_NO_OPERATION;

    private String mCallerPackageName;
    private String mCallerAppName;
    private boolean mShowOtherLogin;
    private String mSid;
    private CharSequence mLicenseText;
    private Account mAccount;

    private AlertDialog mAuthDialog;
    private AccountInfoPreference.AvatarLoadTask mGetUserAvatarTask;

    /**
     * Resolves the caller's uid from its package name and asks the whitelist manager about that
     * uid and the requested sid. Only an ALLOW result passes, and a package that cannot be found
     * fails the check.
     */
    private boolean checkPermission() {
        try {
            int uid = getPackageManager().getPackageUid(mCallerPackageName, 0);
            AppWhiteListManager.CheckResult result =
                    AppWhiteListManager.getInstance(this).checkCaller(this, uid, mSid,true);
            return result == AppWhiteListManager.CheckResult.ALLOW;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.info(TAG, "pkg " + mCallerPackageName + " not found, check permission failed");
            return false;
        }
    }

    /**
     * Inflates the account summary and fills it from the account's user data. It shows the account
     * name, plus the display name when one is stored or the account name again otherwise. If an
     * avatar file name is stored, the avatar loads asynchronously and is set when the task calls
     * back.
     */
    private DialogViewHolder createDialogViewHolder() {
        View rootView = View.inflate(this, LayoutRes.system_account_auth_dialog_account_info, null);

        TextView nameText = rootView.findViewById(IdRes.name_text);
        TextView userNameText = rootView.findViewById(IdRes.user_name_text);
        ImageView avatarView = rootView.findViewById(IdRes.user_avatar);
        CheckBox agreeCheckBox = rootView.findViewById(IdRes.agree_checkbox);
        TextView licenseText =  rootView.findViewById(IdRes.checkbox_license_text);

        AccountManagerHelper am = AccountManagerHelper.get(this);
        String accountName = mAccount.name;
        String displayName = am.getUserData(mAccount, "acc_user_name");
        String avatarFileName = am.getUserData(mAccount, "acc_avatar_file_name");
        if (!TextUtils.isEmpty(avatarFileName)) {
            // A task from an earlier build of the view is cancelled, so only the newest one sets
            // the avatar.
            if (mGetUserAvatarTask != null) {
                mGetUserAvatarTask.cancel();
            }
            mGetUserAvatarTask = new AccountInfoPreference.AvatarLoadTask(this, avatarFileName,
                    new ResultCallback() {
                        @Override
                        public void onResult(Object result) {
                            // The task's result is cast to a Drawable, so the callback expects
                            // that type.
                            setAvatarDrawable((Drawable) result);
                        }

                        public void setAvatarDrawable(Drawable drawable) {
                            avatarView.setImageDrawable(drawable);
                        }
                    });
            mGetUserAvatarTask.executeOnExecutor(ExecutorUtil.getExecutor());
        }

        nameText.setText(accountName);
        userNameText.setText(!TextUtils.isEmpty(displayName) ? displayName : accountName);

        licenseText.setText(mLicenseText);
        new LicenseHelper().setLicenseLinks(this, licenseText);
        return new DialogViewHolder(rootView, nameText, userNameText, avatarView,
                agreeCheckBox, licenseText);
    }

    /**
     * Dismissing fires the dismiss listener set in showAuthDialog, which sets mDismissResult as
     * the result and finishes; the field is nulled so repeated calls do nothing.
     */
    private void dismissAuthDialog() {
        if (mAuthDialog != null) {
            Logger.info(TAG, "dismiss dialog");
            mAuthDialog.dismiss();
            mAuthDialog = null;
        }
    }

    /**
     * Reads the intent extras and the caller identity, returning false at the first missing piece
     * so onCreate can report RESULT_CODE_ERROR_PARAM.
     */
    private boolean initAndCheckData() {
        Intent intent = getIntent();
        mCallerAppName = intent.getStringExtra(STRING_3RD_APP_NAME);
        mCallerPackageName = CallerPackageResolver.getCallingPackageName(this);
        if (TextUtils.isEmpty(mCallerPackageName)) {
            return false;
        }
        // When no app name is supplied, the caller package's application label is used; a package
        // the system cannot find counts as bad input.
        if (TextUtils.isEmpty(mCallerAppName)) {
            try {
                mCallerAppName = getPackageManager().getApplicationLabel(
                        getPackageManager().getApplicationInfo(mCallerPackageName, 0)).toString();
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        mSid = intent.getStringExtra(STRING_3RD_APP_SID_OR_AUTH_TYPE);
        if (TextUtils.isEmpty(mSid)) {
            return false;
        }
        mShowOtherLogin = intent.getBooleanExtra(BOOL_SHOW_OTHER_LOGIN, false);
        // A ready-made license text from the caller wins; otherwise one is built from string
        // templates.
        mLicenseText = intent.getCharSequenceExtra("license_3rd_app_and_xiaomi_account");
        if (mLicenseText == null) {
            String userAgreement = intent.getStringExtra(
                    "3rd_app_user_agreement_url");
            String privatePolicy = intent.getStringExtra(
                    "3rd_app_privacy_policy_url");
            // The third-party template needs both the agreement and privacy URLs and takes four
            // arguments: the two caller URLs, then the two Xiaomi deep links. If either URL is
            // missing, the default template takes only the Xiaomi links.
            if (!TextUtils.isEmpty(userAgreement) && !TextUtils.isEmpty(privatePolicy)) {
                mLicenseText = Html.fromHtml(getString(
                            StringIds.auth_license_with_third_party, userAgreement, privatePolicy,
                            LicenseActivity.getDeepLinkMiUserAgreement(),
                            LicenseActivity.getDeepLinkMiPrivacyPolicy()));
            } else {
                mLicenseText = Html.fromHtml(getString(
                            StringIds.auth_license_default,
                            LicenseActivity.getDeepLinkMiUserAgreement(),
                            LicenseActivity.getDeepLinkMiPrivacyPolicy()));
            }
        }
        return true;
    }

    /**
     * Replaces the click listeners on the shown dialog's buttons; these listeners do not close the
     * dialog by themselves, so each handler decides whether to dismiss.
     */
    private void setupAuthDialogWhenShowing(DialogViewHolder holder) {
        if (mAuthDialog == null) {
            Logger.info(TAG, "dialog is null when showing, error, aborted");
            return;
        }
        mAuthDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allow is refused with a toast until the license checkbox is ticked, and the
                // dialog stays open.
                if (!holder.agreeCheckBox.isChecked()) {
                    ToastUtils.showToast(StringIds.auth_agree_license_required);
                    return;
                }
                Logger.info(TAG, "user agree login with system account for " + mCallerPackageName
                        + "/" + mCallerAppName + "/" + mSid);
                // The code is stored before dismissing because the dismiss listener reads it when
                // it runs.
                mDismissResult = RESULT_CODE_LOGIN_WITH_SYSTEM;
                dismissAuthDialog();
            }
        });
        mAuthDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDismissResult = RESULT_CODE_CANCEL;
                dismissAuthDialog();
            }
        });
        // The neutral button exists only when showAuthDialog added it under the same flag.
        if (mShowOtherLogin) {
            mAuthDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDismissResult = RESULT_CODE_LOGIN_WITH_OTHER;
                    dismissAuthDialog();
                }
            });
        }
    }

    /**
     * Builds and shows the dialog. Buttons are created with null listeners so the builder adds
     * them, and their behaviour is attached in setupAuthDialogWhenShowing.
     */
    private void showAuthDialog() {
        dismissAuthDialog();
        DialogViewHolder holder = createDialogViewHolder();
        // setCancelable(false) blocks back presses and outside taps, so the dialog closes only
        // from a button or from dismissAuthDialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, StyleRes.AccountAuthDialogTheme)
                .setCancelable(false)
                .setTitle(getString(StringIds.auth_dialog_title, mCallerAppName))
                .setView(holder.rootView)
                .setPositiveButton(StringIds.auth_button_allow, null)
                .setNegativeButton(StringIds.auth_button_cancel, null);
        if (mShowOtherLogin) {
            builder.setNeutralButton(StringIds.auth_button_other_login, null);
        }
        mAuthDialog = builder.create();
        // Button listeners are set once shown so that clicks do not auto-dismiss the dialog
        mAuthDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                setupAuthDialogWhenShowing(holder);
            }
        });
        // Every path that closes the dialog ends here, which sets the stored result and finishes
        // the activity.
        mAuthDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setResult(mDismissResult);
                finish();
            }
        });
        mAuthDialog.show();
        Logger.info(TAG, "show auth dialog for " + mCallerPackageName + "/"
                + mCallerAppName + "/" + mSid + ", show other login " + mShowOtherLogin);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        // The gates run in this order, so a bad intent reports -4 even when the caller also lacks
        // permission or no account exists.
        if (!initAndCheckData()) {
            setResult(RESULT_CODE_ERROR_PARAM);
            finish();
            return;
        }
        if (!checkPermission()) {
            setResult(RESULT_CODE_NO_PERMISSION);
            finish();
            return;
        }
        // The account is read only after both checks pass, and createDialogViewHolder relies on it
        // being non-null.
        mAccount = AccountManagerHelper.get(this).getXiaomiAccount();
        if (mAccount == null) {
            setResult(RESULT_CODE_NO_ACCOUNT);
            finish();
            return;
        }
        showAuthDialog();
    }

    @Override
    protected void onDestroy() {
        // Stops the avatar load so its callback cannot touch views after the activity is gone,
        // then dismisses any open dialog.
        if (mGetUserAvatarTask != null) {
            mGetUserAvatarTask.cancel();
            mGetUserAvatarTask = null;
        }
        dismissAuthDialog();
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restore runs after onStart, so onCreate has already built a fresh dialog and the saved
        // state is applied to it.
        if (mAuthDialog != null) {
            mAuthDialog.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mAuthDialog != null) {
            // The dialog's state is merged into the activity's bundle so onRestoreInstanceState
            // can hand it back to the recreated dialog.
            outState.putAll(mAuthDialog.onSaveInstanceState());
        }
    }

    /**
     * Groups the inflated dialog views; showAuthDialog passes it to the show listener so the allow
     * handler can read the checkbox.
     */
    private static class DialogViewHolder {
        public final View rootView;
        public final TextView nameText;
        public final TextView userNameText;
        public final ImageView avatarView;
        public final CheckBox agreeCheckBox;
        public final TextView licenseText;

        private DialogViewHolder(View rootView, TextView nameText,
                                 TextView userNameText, ImageView avatarView,
                                 CheckBox agreeCheckBox, TextView licenseText) {
            this.rootView = rootView;
            this.nameText = nameText;
            this.userNameText = userNameText;
            this.avatarView = avatarView;
            this.agreeCheckBox = agreeCheckBox;
            this.licenseText = licenseText;
        }
    }
}
