/*
 * Shows a screen describing one social platform and binds that platform to the signed-in Xiaomi
 * account after an identity check. The platform arrives in the launching intent as an enum name,
 * and onCreate uses it to fill the title, description and icon. Tapping the bind button runs
 * IdentityAuthTask with the stored identity token. On success it goes straight to
 * startBindSnsAccount; a notification challenge instead opens a page whose result, handled in
 * onActivityResult, saves a fresh token and then binds. mGetIdentityUrlTask marks a request in
 * flight, and the screen closes on resume if no Xiaomi account exists.
 */
package com.xiaomi.account.ui;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.xiaomi.account.IdRes;
import com.xiaomi.account.LayoutRes;
import com.xiaomi.account.StringIds;
import com.xiaomi.account.sns.lib.SNSPlatform;
import com.xiaomi.account.utils.AccountToast;
import com.xiaomi.accountsdk.account.data.NotificationAuthResult;
import com.xiaomi.accountsdk.account.serverpassthrougherror.PassThroughErrorHandler;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.ui.SimpleDialogFragment;
import com.xiaomi.passport.utils.ExecutorUtil;

import account.cloud.EdgeToEdgeHelper;
import account.cloud.ToastUtils;
import account.tasks.IdentityAuthTask;
import f6.SNSSupportChecker;
import snsinfo.SnsDisplayInfo;
import common.AccessChecker;
import common.Logger;
import commonres.CommonResource;
import login.callback.AuthServiceCallback;
import passthrough.PassThroughException;
import snslogin.SnsLoginHelper;
import u6.IdentityAuthType;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import miuix.appcompat.app.AlertDialog;

public class SnsAddAccountActivity extends BaseActivity {
    /**
     * Key for the platform's enum name; start writes it and onCreate parses it back with
     * SNSPlatform.valueOf.
     */
    private static final String EXTRA_SNS_TYPE = "extra_sns_type";

    private static final String TAG = "SnsAddAccountActivity";

    /**
     * Request code that ties the notification page opened in doIdentityAuth to the branch in
     * onActivityResult that saves the new token and binds.
     */
    private static final int REQUEST_BIND_SNS_IDENTITY = 258;

    private SnsLoginHelper mPassportSNSController;
    private SnsDisplayInfo mSNSDisplayInfo;

    /**
     * Non-null only while an identity request runs; it blocks repeated taps and is cleared by
     * every callback and by onDestroy.
     */
    private IdentityAuthTask mGetIdentityUrlTask;
    private SimpleDialogFragment mProgressDialog;

    /**
     * Starts one identity check for binding the current platform. The platform's server id is sent
     * as a decimal string under snsType, and the token is whatever the account's
     * identity_auth_token user data holds.
     */
    private void doIdentityAuth() {
        // A request is already running, so another tap on the bind button does nothing until a
        // callback clears the field.
        if (mGetIdentityUrlTask != null) {
            return;
        }
        Account account = AccountManagerHelper.get(this).getXiaomiAccount();
        String authToken = AccountManagerHelper.get(this).getUserData(account,
                "identity_auth_token");
        Map<String, String> params = new HashMap<>();
        params.put("snsType", String.valueOf(mSNSDisplayInfo.platform.serverId));
        mGetIdentityUrlTask = new IdentityAuthTask(this, authToken,
                IdentityAuthType.BIND_SNS, params, new IdentityAuthTask.IdentityAuthCallback() {
            @Override
            public void onFailed(int errorCode) {
                // Each callback clears the field first, so the user can retry with another tap
                // whatever the outcome.
                mGetIdentityUrlTask = null;
                ToastUtils.showToast(errorCode);
            }

            @Override
            public void onSuccess() {
                mGetIdentityUrlTask = null;
                startBindSnsAccount();
            }

            @Override
            public void onPassThroughError(PassThroughErrorInfo errorInfo) {
                mGetIdentityUrlTask = null;
                PassThroughErrorHandler.handle(SnsAddAccountActivity.this, errorInfo);
            }

            @Override
            public void onNotificationRequired(String url) {
                mGetIdentityUrlTask = null;
                // The server asks for an extra verification step; the page opens with the account
                // name and pass token and reports back under REQUEST_BIND_SNS_IDENTITY.
                Intent intent =  AccountManagerHelper.get(SnsAddAccountActivity.this)
                        .newNotificationIntent(
                                "passportapi", url, null, null);
                intent.putExtra("userId", account.name);
                intent.putExtra("passToken",  AccountManagerHelper.get(SnsAddAccountActivity.this).getPassToken(account));
                startActivityForResult(intent, REQUEST_BIND_SNS_IDENTITY);
            }
        });

        mGetIdentityUrlTask.executeOnExecutor(ExecutorUtil.getExecutor());
    }

    /**
     * Lifts the bind button above the system bars; if the button cannot be found yet, the method
     * reposts itself to the content view and tries again.
     */
    private void setupImmersiveAdaptation() {
        Button buttonBind = (Button) findViewById(IdRes.btn_bind_sns);
        if (buttonBind != null) {
            EdgeToEdgeHelper.applyInsetsListener(this, buttonBind, (view, bars) -> {
                if (view.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
                    ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) view.getLayoutParams();
                    // The bottom margin equals the bottom bar inset, so a 48-pixel navigation bar
                    // gives a 48-pixel margin; a button whose layout params are not
                    // ConstraintLayout params is left as it is.
                    lp.bottomMargin = bars.bottom;
                    view.setLayoutParams(lp);
                }
            });
        } else {
            // The layout is not ready yet, retry once the content view has been laid out
            findViewById(android.R.id.content).post(() -> setupImmersiveAdaptation());
        }
    }

    /**
     * Opens the screen for one platform; the extra holds type.toString(), which onCreate must be
     * able to turn back into a constant with valueOf.
     */
    public static void start(Context context, SNSPlatform type) {
        Intent intent = new Intent(context, SnsAddAccountActivity.class);
        intent.putExtra(EXTRA_SNS_TYPE, type.toString());
        context.startActivity(intent);
    }

    /**
     * Runs the platform's login under the passportapi service so the result is bound to the
     * account; only failures need handling here, while cancel and auth errors are just logged.
     */
    private void startBindSnsAccount() {
        SNSSupportChecker.check(this);
        SnsLoginHelper.loginWithSns(this, "passportapi", mSNSDisplayInfo.platform, new AuthServiceCallback() {
            @Override
            public void onError(Throwable exception) {
                // A pass-through error carries a server-provided dialog; when it carries none, a
                // fallback built from the bind-failed title and message is passed to the handler
                // alongside the null info.
                if (exception instanceof PassThroughException) {
                    PassThroughErrorInfo passThroughErrorInfo = ((PassThroughException) exception).getErrorInfo();
                    if (passThroughErrorInfo != null) {
                        if (exception instanceof PassThroughException) {
                            PassThroughErrorHandler.handle(SnsAddAccountActivity.this, passThroughErrorInfo);
                        } else {
                            AccountToast.showToastMessage(StringIds.sns_bind_failed);
                        }
                    } else {
                        PassThroughErrorInfo passThroughErrorInfos = new PassThroughErrorInfo.PassThroughErrorInfoBuilder()
                                .setTitle(SnsAddAccountActivity.this.getString(StringIds.sns_bind_failed))
                                .setMessage(SnsAddAccountActivity.this.getString(StringIds.sns_bind_failed_message))
                                .build();
                        PassThroughErrorHandler.handle(SnsAddAccountActivity.this,
                                passThroughErrorInfo, passThroughErrorInfos);
                    }
                } else if (exception instanceof IOException) {
                    // I/O failures are treated as network problems and only show a toast.
                    ToastUtils.showToast(CommonResource.network_error);
                } else if (exception instanceof PassThroughException) {
                    PassThroughErrorInfo passThroughErrorInfo = ((PassThroughException) exception).getErrorInfo();
                    if (passThroughErrorInfo != null) {
                        PassThroughErrorHandler.handle(SnsAddAccountActivity.this, passThroughErrorInfo);
                    }
                } else {
                    // Any other throwable gets the generic bind-failed toast.
                    AccountToast.showToastMessage(StringIds.sns_bind_failed);
                }
            }

            @Override
            public void onAuthCancel() {
                Logger.info(TAG, "sns auth " + mSNSDisplayInfo.platform + " cancel");
            }

            @Override
            public void onAuthError() {
                Logger.info(TAG, "sns auth " + mSNSDisplayInfo.platform + " error");
            }

            @Override
            public void onServiceUnavailable() {
                Logger.info(TAG, "sns auth " + mSNSDisplayInfo.platform + " service unavailable");
                // The OK button has no listener, so it only closes the dialog and the user stays
                // on this screen.
                new AlertDialog.Builder(SnsAddAccountActivity.this).setTitle(CommonResource.service_unavailable_title)
                        .setMessage(getString(CommonResource.service_unavailable_message)).setPositiveButton(
                        getString(StringIds.dialog_ok), null).create().show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the notification page counts; a cancel or another request
        // code leaves the screen waiting for another tap.
        if (requestCode == REQUEST_BIND_SNS_IDENTITY && resultCode == RESULT_OK) {
            NotificationAuthResult authResult = data.getParcelableExtra("notification_auth_end");
            // Without an auth result there is no new token, so binding is not attempted.
            if (authResult == null) {
                return;
            }
            Account account = AccountManagerHelper.get(this).getXiaomiAccount();
            // The fresh token is stored first so later identity requests can read it; binding then
            // starts without a second identity check.
            AccountManagerHelper.get(this).setUserData(account,
                    "identity_auth_token", authResult.identityAuthToken);
            startBindSnsAccount();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Callers rejected by AccessChecker close the screen before any layout or intent data is
        // touched.
        AccessChecker accessChecker = new AccessChecker();
        boolean isCaller = accessChecker.check(this);
        if (!isCaller) {
            finish();
            return;
        }

        mPassportSNSController = new SnsLoginHelper();

        setContentView(LayoutRes.activity_sns_add_account);
        setupImmersiveAdaptation();

        // An extra that is missing or names no SNSPlatform constant makes valueOf throw here, so
        // callers should launch the screen through start.
        mSNSDisplayInfo = SnsDisplayInfo.getDisplayInfo(this,
                SNSPlatform.valueOf(getIntent().getStringExtra(EXTRA_SNS_TYPE)));

        ActionBar actionBar = getAppCompatActionBar();
        if (actionBar != null) {
            actionBar.setTitle(mSNSDisplayInfo.title);
        }

        ((TextView) findViewById(IdRes.sns_title)).setText(mSNSDisplayInfo.title);

        // The platform description is substituted into the bind description template.
        String desc = String.format(getString(StringIds.sns_bind_description), mSNSDisplayInfo.description);
        ((TextView) findViewById(IdRes.sns_description)).setText(desc);

        ((ImageView) findViewById(IdRes.sns_icon)).setImageResource(mSNSDisplayInfo.iconResId);

        ((Button) findViewById(IdRes.btn_bind_sns)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doIdentityAuth();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Insets set up by setupImmersiveAdaptation are reset before the activity tears down.
        EdgeToEdgeHelper.resetActivityInsets(this);
        super.onDestroy();
        // Cancelling the pending identity request keeps its callbacks from opening pages or
        // binding after the screen is gone.
        if (mGetIdentityUrlTask != null) {
            mGetIdentityUrlTask.cancelTask();
            mGetIdentityUrlTask = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This check runs on every resume, so removing the Xiaomi account while this screen is in
        // the background closes it on return.
        if (AccountManagerHelper.get(this).getXiaomiAccount() == null) {
            Logger.info(TAG,"no xiaomi account");
            finish();
        }
    }
}
