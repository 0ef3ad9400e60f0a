/*
 * Drives a logout button and a privacy-update dialog for a settings screen. A logout click, the
 * logout confirmation's negative button and a revoke result all start one LogoutController. When
 * that controller completes, its runnable opens the login screen, opens a revoke-policy page if
 * one is stored, and finishes the activity. When stored policy info exists, creating the view
 * shows a privacy dialog: agreeing clears the info and runs PrivacyAgreeTask, while declining
 * opens a logout confirmation whose logout button unlocks after a ten-second countdown. Controller
 * state is saved and restored with the fragment, and onDestroy releases the controller, the timer
 * and both dialogs.
 */
package com.xiaomi.account.settings;

import app.util.LocaleUtils;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.xiaomi.account.IdRes;
import com.xiaomi.account.LayoutRes;
import com.xiaomi.account.StringIds;
import com.xiaomi.account.logout.LogoutController;
import com.xiaomi.account.privacy.PrivacyAgreeTask;

import java.util.Locale;

import miuix.appcompat.app.AlertDialog;

import account.cloud.BuildInfo;
import account.cloud.IntentUtils;
import cloud.galrinex.FindDeviceDepend;
import common.Logger;
import metrics.stats.StatTracker;
import privacy.PolicyInfo;
import privacy.PrivacyPolicyHelper;

public class SettingsFooterFragment extends Fragment implements View.OnClickListener,
        LogoutController.ActivityHost {

    private static final String TAG = "SettingsFooterFragment";

    /**
     * Owns the logout flow; it is created and restored in onCreate, then released and nulled in
     * onDestroy.
     */
    private LogoutController logoutController;
    /**
     * Countdown that unlocks the logout confirmation's negative button, held here so onDestroy can
     * cancel it.
     */
    private CountDownTimer countDownTimer;
    private AlertDialog logoutDialog;

    private AlertDialog privacyDialog;
    /**
     * Set by handleRevokeResult just before a logout starts, and read when the logout completes to
     * open that page after the login screen.
     */
    private String revokePolicyLocation;

    @Override
    public void onClick(View view) {
        if (view.getId() == IdRes.LOGOUT_BUTTON) {
            logoutController.startLogout(getActivity());
            // The status field is 1 only when find-device is supported and its last recorded
            // status was open; otherwise it is 0.
            StatTracker.getInstance().track(
                    "click",
                    "593.12.0.1.17125",
                    "status", (FindDeviceDepend.isFindDeviceSupported() && FindDeviceDepend.wasLastStatusOpen(getActivity())) ? 1 : 0,
                    "result", 1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs when the logout finishes. The login intent starts before the activity finishes, and
        // the revoke page opens in a new task only if a location was stored.
        logoutController = new LogoutController(this, new Runnable() {
            @Override
            public void run() {
                Logger.log(TAG, " AccountSetting activity is finishing");
                Intent intent = IntentUtils.getLoginIntent(getActivity(), "account setting");
                intent.putExtra("extra_is_from_account_home_page", true);
                startActivity(intent);
                if (!TextUtils.isEmpty(revokePolicyLocation)) {
                    Intent i = new Intent(Intent.ACTION_VIEW).setData(
                            Uri.parse(revokePolicyLocation))
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
                StatTracker.getInstance().track("loginout", "593.12.0.1.21201");
                getActivity().finish();
            }
        });
        // Restores what onSaveInstanceState wrote, so it runs only after the controller exists.
        if (savedInstanceState != null){
            logoutController.restoreState(savedInstanceState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Wires the click listener, then checks for stored policy info, so the privacy dialog
        // appears on each view creation while that info remains stored.
        View layout = inflater.inflate(LayoutRes.SETTINGS_FOOTER_LAYOUT, container, true);
        View logoutButton = layout.findViewById(IdRes.LOGOUT_BUTTON);
        logoutButton.setOnClickListener(this);
        showPrivacyIfNeeded();
        return layout;
    }

    @Override
    public void onDestroy() {
        // Releases the controller and stops the countdown, so its ticks no longer touch the
        // dialog's button. Both dialogs are dismissed so no window outlives the fragment.
        if (logoutController != null) {
            logoutController.release();
            logoutController = null;
        }
        cancelCountDown();
        dismissPrivacyDialog();
        dismissLogoutDialog();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the controller state that onCreate restores after recreation.
        logoutController.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    private void dismissLogoutDialog() {
        if (logoutDialog != null) {
            logoutDialog.dismiss();
        }
    }

    private void dismissPrivacyDialog() {
        if (privacyDialog != null) {
            privacyDialog.dismiss();
        }
    }

    /**
     * Cancelling and then nulling makes repeated calls do nothing.
     */
    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void showPrivacyIfNeeded() {
        // Without stored policy info, nothing is shown.
        if (PrivacyPolicyHelper.hasPolicyInfo(getActivity())) {
            final PolicyInfo info = PrivacyPolicyHelper.getPolicyInfo(getActivity());
            showPrivacyDialog(info);
        }
    }

    private void showLogoutConfirm(final PolicyInfo policyInfo) {
        dismissLogoutDialog();
        if (logoutDialog != null && logoutDialog.isShowing()) {
            return;
        }

        // The positive button agrees to the policy with the same steps as onPrivacyAgreed, and the
        // negative button starts the logout. Because the dialog is not cancelable, back and
        // outside taps don't close it, so one of the two buttons must be pressed.
        logoutDialog = new AlertDialog.Builder(getActivity())
                .setTitle(StringIds.LOGOUT_TITLE)
                .setMessage(Html.fromHtml(getString(StringIds.LOGOUT_MESSAGE, PrivacyPolicyHelper.getPrivacyUrl())))
                .setPositiveButton(StringIds.CONFIRM, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PrivacyPolicyHelper.clearPolicyInfo(getActivity(), policyInfo);
                        new PrivacyAgreeTask(getActivity()).execute();
                    }
                })
                .setNegativeButton(StringIds.CANCEL, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logoutController.startLogout(getActivity());
                    }
                })
                .setCancelable(false)
                .show();

        // the negative button stays disabled while the countdown runs
        final Button button = logoutDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        // The timer runs 10,000 ms and ticks each second. A tick with 9,400 ms left shows the
        // cancel label with (10s), since 9 + 1 = 10, and one with 400 ms left shows (1s). onFinish
        // then enables the button and relabels it.
        button.setEnabled(false);
        countDownTimer = new CountDownTimer(10 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                button.setText(String.format(Locale.getDefault(),"%s(%ds)", getString(StringIds.CANCEL), millisUntilFinished / 1000 + 1));
            }

            @Override
            public void onFinish() {
                button.setEnabled(true);
                button.setText(StringIds.LOGOUT_CONFIRM);
            }
        }.start();
        // Lets links in the HTML message, such as the privacy URL, be tapped.
        logoutDialog.getMessageView().setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void showPrivacyDialog(final PolicyInfo policyInfo) {
        dismissPrivacyDialog();
        // Translations are keyed by the default locale's string. If that key has no translation or
        // an empty one, no dialog is shown and the policy info stays stored.
        String currentLocale = LocaleUtils.getLocaleString(Locale.getDefault());
        String translation = policyInfo.translation.get(currentLocale);
        if (TextUtils.isEmpty(translation)) {
            Logger.log(TAG, "no privacy translation for current locale " + currentLocale);
            return;
        }

        if(privacyDialog != null && privacyDialog.isShowing()){
            return;
        }

        AlertDialog.Builder privacyBuilder = new AlertDialog.Builder(getActivity())
                .setTitle(StringIds.PRIVACY_TITLE);

        Spanned message;
        // International builds show the translation alone; other builds embed it with the privacy
        // URL in the localized message.
        if (BuildInfo.isInternationalBuild) {
            message = Html.fromHtml(translation);
        } else {
            message = Html.fromHtml(getString(StringIds.PRIVACY_MESSAGE, translation, PrivacyPolicyHelper.getPrivacyUrl()));
        }
        privacyDialog = privacyBuilder.setMessage(message)
               .setPositiveButton(StringIds.CONFIRM, (dialog, which) -> onPrivacyAgreed(policyInfo, dialog, which))
                .setNegativeButton(StringIds.CANCEL, (dialog, which) -> onPrivacyDeclined(policyInfo,dialog,which))
                .setCancelable(false)
                .show();
        privacyDialog.getMessageView().setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log(TAG, "onActivityResult() requestCode:" + requestCode + " resultCode: " + resultCode);

        // Results that arrive once the activity is gone or finishing are not passed on to the
        // controller.
        if (getActivity() == null || getActivity().isFinishing()) {
            Logger.log(TAG, "no account, and finish");
            return;
        }
        try {
            // A cancelled logout surfaces as LogoutCancelledException and is only logged.
            logoutController.onActivityResult(getActivity(), requestCode, resultCode, data);
        } catch (LogoutController.LogoutCancelledException e) {
            Logger.log(TAG, e.getMessage());
        }
    }

    public void handleRevokeResult(Intent data, int resultCode) {
        // Only result code 512 stores the location from the extra and starts a logout; any other
        // code is ignored.
        if (resultCode == 512) {
            revokePolicyLocation = data.getStringExtra("revoke_privacy_policy_location");
            logoutController.startLogout(getActivity());
        }
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        // Part of the LogoutController.ActivityHost contract: the transition is applied to the
        // host activity.
        getActivity().overridePendingTransition(enterAnim, exitAnim);
    }

    private void onPrivacyAgreed(PolicyInfo policyInfo, DialogInterface dialog, int which) {
        // The stored policy info is cleared first, then PrivacyAgreeTask runs.
        PrivacyPolicyHelper.clearPolicyInfo(getActivity(), policyInfo);
        new PrivacyAgreeTask(getActivity()).execute();
    }

    private void onPrivacyDeclined(PolicyInfo policyInfo, DialogInterface dialog, int which) {
        // Declining keeps the policy info stored and moves on to the logout confirmation.
        showLogoutConfirm(policyInfo);
    }
}
