/*
 * Shows the settings page for the user agreement, privacy policy, system ads, permission
 * instructions, app update check and revoking consent, plus a footer category that is visible only
 * when the device language starts with "zh". All preference clicks go through onPreferenceClick,
 * which either opens an intent or starts one of two flows. Revoking first runs a background
 * location query through RevokeLocationQuery. A non-empty result opens a dialog whose revoke
 * button unlocks after a ten-second countdown; confirming it finishes the activity with result
 * code 512. The update check registers this fragment with the update manager, while a receiver
 * registered on attach keeps the update preference's state current, and teardown in onDestroy
 * cancels the timer, dialog and query.
 */
package com.xiaomi.account.settings;

import android.accounts.Account;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;

import com.xiaomi.account.IdRes;
import com.xiaomi.account.LayoutRes;
import com.xiaomi.account.StringIds;
import com.xiaomi.account.ThemeIds;
import com.xiaomi.account.privacy.PrivacyAgreeTask;
import com.xiaomi.account.privacy.PrivacyRevokeTask;
import com.xiaomi.account.ui.AccountPreferenceFragment;
import com.xiaomi.account.ui.AccountValuePreference;
import com.xiaomi.account.ui.HeaderFooterWrapperPreference;
import com.xiaomi.account.upgrade.AccountApkUpdateDialogActivity;
import com.xiaomi.account.upgrade.ApkUpdateCheckListener;
import com.xiaomi.account.upgrade.ApkUpdateInfo;
import com.xiaomi.account.upgrade.ApkUpdateManager;
import com.xiaomi.accountsdk.account.AccountApi;
import com.xiaomi.accountsdk.account.serverpassthrougherror.PassThroughErrorHandler;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.utils.ExecutorUtil;

import com.xiaomi.accountsdk.request.InvalidResponseException;
import network.NetworkUtils;

import account.tasks.DeviceQueryResults;
import account.cloud.BuildInfo;
import account.cloud.KrAgreementGate;
import account.cloud.PrefReminderHelper;
import account.cloud.ToastUtils;
import account.risk.LicenseHelper;

import metrics.stats.StatTracker;

import broadcast.BroadcastUtils;

import common.Logger;

import browser.UrlOpener;

import java.lang.ref.WeakReference;
import java.util.Locale;

import miuix.appcompat.app.AlertDialog;

public class AgreementAndPrivacyFragment extends AccountPreferenceFragment
        implements Preference.OnPreferenceClickListener, ApkUpdateCheckListener {
    /**
     * Drives the countdown on the revoke dialog's confirm button; it is null whenever no countdown
     * is pending.
     */
    private CountDownTimer countdownTimer;
    private ApkUpdateReceiver apkUpdateReceiver;
    /**
     * Kept so that a click while the query is still running is ignored, and so that onDestroy can
     * cancel it.
     */
    private DeviceQueryResults privacyLocationTask;
    /**
     * Non-null only while the revoke dialog exists; the dismiss listener clears it, which lets
     * showRevokeDialog open a fresh one later.
     */
    private AlertDialog revokeDialog;
    /**
     * Location string from the last successful query, handed back to the calling activity as an
     * extra when revocation is confirmed.
     */
    private String privacyPolicyLocation;

    /**
     * Calling this repeatedly is harmless, because after the first call the field is null and
     * later calls do nothing.
     */
    private void cancelCountdown() {
        if (this.countdownTimer != null) {
            this.countdownTimer.cancel();
            this.countdownTimer = null;
        }
    }

    private void cancelLocationQuery() {
        if (this.privacyLocationTask != null) {
            this.privacyLocationTask.cancel();
            this.privacyLocationTask = null;
        }
    }

    private void dismissRevokeDialog() {
        if (this.revokeDialog != null) {
            this.revokeDialog.dismiss();
            this.revokeDialog = null;
        }
    }

    private void setupBeianLink(View iconsContainer) {
        iconsContainer.findViewById(IdRes.beian_link)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UrlOpener.open(getContext(), "https://beian.miit.gov.cn/", "");
                    }
                });
    }

    /**
     * The preference is checked only when the reminder is still unread and update info exists; for
     * example, an unread reminder with no update gives an unchecked preference and an empty
     * summary.
     */
    private void refreshApkUpdatePref() {
        boolean hasRead = PrefReminderHelper.shouldShowReminder(getContext(), "un_read_type_apk_update");
        boolean hasNew = ApkUpdateManager.getInstance().hasUpdateInfo();
        setPreferenceChecked("pref_check_apk_update", hasRead && hasNew);
        String updateSummary = hasNew ? getString(StringIds.new_version_available) : "";
        setPreferenceSummary("pref_check_apk_update", updateSummary);
    }

    /**
     * Registered in onAttach and removed in onDetach, so refreshes arrive while the fragment is
     * attached, even when it is not resumed; with no context nothing is registered and the field
     * stays null.
     */
    private void registerApkUpdateReceiver() {
        Context context = getContext();
        if (context == null) return;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.xiaomi.account.account_apk_update_info_changed");
        apkUpdateReceiver = new ApkUpdateReceiver();
        BroadcastUtils.registerReceiver(context, apkUpdateReceiver, intentFilter, false);
    }

    /**
     * Each key here is routed to onPreferenceClick; a clickable preference added to the layout
     * needs its key added both here and there.
     */
    private void bindPreferenceClicks() {
        setPreferenceListenerByKey("pref_user_agreement", this);
        setPreferenceListenerByKey("pref_privacy_policy", this);
        setPreferenceListenerByKey("pref_system_ad", this);
        setPreferenceListenerByKey("pref_revoke_agreement_and_privacy", this);
        setPreferenceListenerByKey("pref_permission_instructions", this);
        setPreferenceListenerByKey("pref_check_apk_update", this);
    }

    private void showQueryErrorDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(StringIds.query_failed_title))
                .setMessage(getString(StringIds.query_failed_message))
                .setNegativeButton(StringIds.dialog_confirm, null)
                .create()
                .show();
    }

    /**
     * Returns early if a dialog already exists, so repeated query results do not stack dialogs.
     */
    private void showRevokeDialog() {
        if (this.revokeDialog != null) return;
        this.revokeDialog =
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(StringIds.revoke_privacy_title))
                        .setMessage(getString(StringIds.revoke_privacy_message))
                        .setNegativeButton(StringIds.revoke_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The negative button performs the revocation: it starts the
                                // revoke task, returns result 512 with the location extra, and
                                // closes the activity.
                                new PrivacyRevokeTask(getActivity()).execute();
                                Intent intent = new Intent();
                                intent.putExtra("revoke_privacy_policy_location", privacyPolicyLocation);
                                getActivity().setResult(512, intent);
                                getActivity().finish();
                            }
                        })
                        .setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The cancel button runs PrivacyAgreeTask before closing the
                                // dialog; dialog.cancel then fires the cancel listener below.
                                new PrivacyAgreeTask(getActivity()).execute();
                                dialog.cancel();
                            }
                        })
                        .setOnCancelListener(
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        // Dismisses only while the fragment still has an activity.
                                        if (AgreementAndPrivacyFragment.this.getActivity() == null) return;
                                        dialog.dismiss();
                                    }
                                })
                        .setOnDismissListener(
                                new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        // Every dismissal path stops the countdown and clears the
                                        // field, so a later click can build a new dialog.
                                        cancelCountdown();
                                        revokeDialog = null;
                                    }
                                })
                        .show();
        // The revoke button stays disabled during a ten second countdown
        Button negativeButton =
                revokeDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setEnabled(false);
        // Any leftover timer is stopped before a new one replaces it, so two timers never write to
        // the same button.
        cancelCountdown();
        countdownTimer =
                new CountDownTimer(10 * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isActivityGone()) return;
                        // Shows the seconds left rounded up. With 9 400 ms remaining, 9400 / 1000
                        // = 9, plus 1 gives "(10s)"; because of the +1 the label never reads 0.
                        negativeButton.setText(
                                String.format(
                                        Locale.getDefault(),
                                        "%s(%ds)",
                                        getString(StringIds.revoke_confirm),
                                        (millisUntilFinished / 1000) + 1));
                    }

                    @Override
                    public void onFinish() {
                        // Timer callbacks can arrive after the page has gone, and then they return
                        // without touching the button.
                        if (isActivityGone()) return;
                        negativeButton.setEnabled(true);
                        negativeButton.setText(StringIds.revoke_confirm);
                    }
                };
        countdownTimer.start();
    }

    /**
     * The check result comes back through onApkUpdateCheckResult. The cast requires this
     * preference to be an AccountValuePreference, and the tracked status is 1 when it shows a red
     * point.
     */
    private void checkApkUpdate(Preference preference) {
        ApkUpdateManager.getInstance().addListener(this);
        PrefReminderHelper.onPreferenceClick(getContext(), (AccountValuePreference) preference, "un_read_type_apk_update");
        StatTracker.getInstance()
                .trackEvent("click", "593.65.0.1.20612", "status", ((AccountValuePreference) preference).isShowRedPoint() ? 1 : 0, "version", ApkUpdateManager.getInstance().getVersionName());
    }

    private void queryPrivacyPolicyLocation() {
        // Ignores the click while an earlier query is still running, so only one progress dialog
        // and one query exist at a time.
        if (privacyLocationTask != null && privacyLocationTask.isRunning()) {
            Logger.warn("AgreementAndPrivacyFragment", "queryWidthdrawPrivacyPolicyLocationTask  task id running");
            return;
        }
        // The task shows a please-wait dialog while RevokeLocationQuery runs on the shared
        // executor, then passes its Pair to handleLocation.
        privacyLocationTask =
                new DeviceQueryResults.RecommendTaskBuilder()
                        .setProgressDialog(
                                getActivity().getSupportFragmentManager(),
                                getString(StringIds.please_wait))
                        .setSource(new RevokeLocationQuery(getActivity()))
                        .setCallback(
                                new DeviceQueryResults.RecommendCallback() {
                                    public void handleLocation(Pair result) {
                                        if (isActivityGone()) return;

                                        // A null result means there was no account or an
                                        // unexpected exception; in that case nothing is shown.
                                        if (result == null) return;

                                        // If first holds a location, the revoke dialog opens. If
                                        // first is empty but second holds server error info, such
                                        // as Pair(null, info) from a rejected response, the
                                        // pass-through handler shows it with a fallback title.
                                        // Otherwise a generic error dialog appears.
                                        if (!TextUtils.isEmpty((String) result.first)) {
                                            privacyPolicyLocation = (String) result.first;
                                            showRevokeDialog();
                                        } else if (result.second != null) {
                                            PassThroughErrorHandler.handle(
                                                    getActivity(),
                                                    (PassThroughErrorInfo) result.second,
                                                    new PassThroughErrorInfo.PassThroughErrorInfoBuilder()
                                                            .setTitle(getString(StringIds.query_failed_title))
                                                            .setMessage(getString(StringIds.query_failed_message))
                                                            .build());
                                        } else {
                                            showQueryErrorDialog();
                                        }
                                    }

                                    @Override
                                    public void run(Object object) {
                                        handleLocation((Pair) object);
                                    }
                                })
                        .build();
        privacyLocationTask
                .executeOnExecutor(
                        ExecutorUtil.getExecutor(), new Void[0]);
    }

    private void unregisterApkUpdateReceiver() {
        Context context = getActivity();
        // Unregisters only when a receiver was registered and an activity is still available, and
        // clears the field so a second call does nothing.
        if (apkUpdateReceiver != null && context != null) {
            context.unregisterReceiver(apkUpdateReceiver);
            apkUpdateReceiver = null;
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String prefKey = preference.getKey();
        Intent intent = null;
        FragmentActivity activity = getActivity();
        if (TextUtils.equals("pref_user_agreement", prefKey)) {
            intent = LicenseHelper.getUserAgreementIntent(activity);
        } else if (TextUtils.equals("pref_privacy_policy", prefKey)) {
            intent = LicenseHelper.getPrivacyPolicyIntent(activity);
        } else if (TextUtils.equals("pref_system_ad", prefKey)) {
            intent = new Intent(getActivity(), SystemAdActivity.class);
        } else if (TextUtils.equals("pref_revoke_agreement_and_privacy", prefKey)) {
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                ToastUtils.showToast(StringIds.network_error);
            } else {
                queryPrivacyPolicyLocation();
            }
        } else if (TextUtils.equals("pref_permission_instructions", prefKey)) {
            KrAgreementGate.startPermissionActivity(getActivity(), 0x30);
        } else if (TextUtils.equals("pref_check_apk_update", prefKey)) {
            checkApkUpdate(preference);
        }
        if (intent != null) startActivity(intent);
        return true;
    }

    @Override
    protected String getPageName() {
        return "AgreementAndPrivacyFragment";
    }

    @Override
    public void onApkUpdateCheckResult(ApkUpdateInfo apkUpdateInfo) {
        if (apkUpdateInfo != null) {
            AccountApkUpdateDialogActivity.startActivity(getActivity(), false);
        } else {
            ToastUtils.showToast(StringIds.already_latest_version);
            StatTracker.getInstance().trackEvent("expose", "593.65.0.1.20762");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        registerApkUpdateReceiver();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The preferences already exist here because PreferenceFragmentCompat runs
        // onCreatePreferences before the view is created.
        bindPreferenceClicks();
        PreferenceGroup category = (PreferenceCategory) findPreference("pref_agreement_and_privacy");
        Preference systemAdPreference = findPreference("pref_system_ad");
        findPreference("pref_revoke_agreement_and_privacy");
        Preference permissionInstructionsPref = findPreference("pref_permission_instructions");
        Preference apkUpdatePref = findPreference("pref_check_apk_update");
        HeaderFooterWrapperPreference companyPrefCategory = (HeaderFooterWrapperPreference) findPreference("pref_cate_account_ic");

        // The footer is inflated without a parent and handed to the wrapper preference, which
        // holds it as its container view.
        View iconsContainer = inflater.inflate(LayoutRes.beian_footer, null, false);
        companyPrefCategory.addContainerView(iconsContainer);
        setupBeianLink(iconsContainer);
        // Only locales whose language starts with "zh" show the company category with the footer
        // link.
        boolean isCn = Locale.getDefault().getLanguage().startsWith("zh");
        companyPrefCategory.setVisible(isCn);

        // International builds drop three preferences, and builds where BuildInfo.isEnabled() is
        // false drop the system ad and update entries. Both conditions can hold, and then the
        // second removal finds nothing to remove.
        if (BuildInfo.isInternationalBuild) {
            category.removePreference(systemAdPreference);
            category.removePreference(permissionInstructionsPref);
            category.removePreference(apkUpdatePref);
        }
        if (!BuildInfo.isEnabled()) {
            category.removePreference(systemAdPreference);
            category.removePreference(apkUpdatePref);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Stops every pending piece of revoke work and drops the update listener, so no timer,
        // dialog or query outlives the fragment.
        super.onDestroy();
        cancelCountdown();
        dismissRevokeDialog();
        cancelLocationQuery();
        ApkUpdateManager.getInstance().removeListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the update listener as soon as the view goes, ahead of onDestroy.
        ApkUpdateManager.getInstance().removeListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unregisterApkUpdateReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume to pick up update state that changed while the page was
        // paused.
        refreshApkUpdatePref();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(ThemeIds.agreement_and_privacy_preferences, rootKey);
    }

    /**
     * Runs off the main thread and keeps only the application context for account lookups, plus a
     * weak reference to the activity.
     */
    public static class RevokeLocationQuery implements DeviceQueryResults.RecommendSource {

        public final Context appContext;
        public final WeakReference activityRef;

        public RevokeLocationQuery(Activity activity) {
            this.appContext = activity.getApplicationContext();
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public Pair run() {
            try {
                Account account = AccountManagerHelper.get(this.appContext).getXiaomiAccount();
                if (account == null) {
                    Logger.warn("AgreementAndPrivacyFragment", "no xiaomi account");
                    return null;
                }
                String passToken = AccountManagerHelper.get(this.appContext).getPassToken(account);
                return new Pair(AccountApi.queryRevokePrivacyPolicyLocation(account.name, passToken), null);
            } catch (InvalidResponseException e) {
                return new Pair(null, e.getPassThroughErrorInfo());
            } catch (Exception e) {
                Logger.warn("AgreementAndPrivacyFragment", "queryRevokePrivacyPolicyLocation exception : " + e.getMessage());
                return null;
            }
        }
    }

    private class ApkUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter admits only this one.
            if ("com.xiaomi.account.account_apk_update_info_changed".equals(intent.getAction())) {
                AgreementAndPrivacyFragment.this.refreshApkUpdatePref();
            }
        }
    }
}
