/*
 * Shows the system ad setting: a checkbox backed by the global "passport_ad_status" value, and a
 * link to the ad list web page. Toggling the checkbox starts an AdSwitchTask, which sends "ON" or
 * "OFF" to the server on a background executor and stores the value on success. The task hands its
 * result back through a callback that sets the checkbox again. For a restricted account the box is
 * disabled and shown unchecked. Only one task is kept at a time, because a new request or
 * destroying the view cancels the previous one and clears its callback.
 */
package com.xiaomi.account.settings;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;

import com.xiaomi.account.StringIds;
import com.xiaomi.account.ThemeIds;
import com.xiaomi.account.ui.AccountPreferenceCategory;
import com.xiaomi.account.ui.AccountPreferenceFragment;
import com.xiaomi.account.ui.AccountValuePreference;
import com.xiaomi.accountsdk.account.AccountRestrictions;
import com.xiaomi.accountsdk.account.serverpassthrougherror.PassThroughErrorHandler;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.passport.utils.EventStatHelper;
import com.xiaomi.passport.utils.ExecutorUtil;

import app.util.ObjectHolder;

import account.tasks.ResultCallback;
import account.cloud.CloudHelper;
import account.cloud.PassportWebViewIntents;
import account.cloud.SettingsUtils;
import account.cloud.ToastUtils;

import metrics.stats.StatTracker;

import com.xiaomi.accountsdk.request.AccessDeniedException;
import exception.AuthFailedException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import account.error.ServerException;

import common.Logger;

import j8.PassportParams;

import java.io.IOException;

import miuix.preference.CheckBoxPreference;

import com.xiaomi.accountsdk.account.data.PassportInfo;
import com.xiaomi.passport.data.XMPassportInfo;
import account.passport.PassThroughResult;

public class SystemAdFragment extends AccountPreferenceFragment
        implements
        Preference.OnPreferenceClickListener {
    private CheckBoxPreference adCheckBox;
    /**
     * Last known ad state. It is read from the stored value in onCreateView and set from the
     * server status after a successful switch; any stored value other than "OFF", including none,
     * counts as enabled.
     */
    public boolean adEnabled = true;
    private AdSwitchTask adSwitchTask;

    /**
     * The class is static so it holds no reference to the fragment, and the callback sits in a
     * holder that cancelTask can empty.
     */
    private static class AdSwitchTask extends AsyncTask<Void, Void, PassThroughResult> {
        private final Context context;
        private final ObjectHolder callbackHolder;

        private final String adSwitchValue;

        public AdSwitchTask(Context context, ResultCallback resultCallback, String switchValue) {
            this.context = context;
            this.callbackHolder = new ObjectHolder(resultCallback);
            this.adSwitchValue = switchValue;
        }

        /**
         * Clearing the callback means that any result reaching deliverResult after cancellation is
         * dropped.
         */
        public void cancelTask() {
            this.callbackHolder.setValue(null);
            cancel(true);
        }

        @Override
        protected PassThroughResult doInBackground(Void... params) {
            return runAdSwitchRequest(params);
        }

        @Override
        protected void onPostExecute(PassThroughResult systemAdResult) {
            deliverResult(systemAdResult);
        }

        /**
         * Returns null when no passport info can be built or every attempt fails; otherwise it
         * returns the server reply, whatever its code.
         */
        protected PassThroughResult runAdSwitchRequest(Void... params) {
            PassThroughResult adSwitchStatus = null;
            PassportInfo passportInfo = XMPassportInfo.build(this.context, "passportapi");
            if (passportInfo == null) {
                return null;
            }
            // Trace: if the first attempt throws AuthFailedException, the token is refreshed, i
            // becomes 1, and the request is retried. A second auth failure makes i 2 and ends the
            // loop, returning null. Any other listed exception returns null at once, and any
            // completed request returns its reply on the first pass.
            int i = 0;
            // On an auth failure the token is refreshed and the request is tried once more
            while (i < 2) {
                try {
                    adSwitchStatus = CloudHelper.setAdSwitchStatus(passportInfo, this.adSwitchValue);
                    if (adSwitchStatus != null) {
                        // Only a code 0 reply stores the value in global settings, which
                        // onCreateView reads back on the next visit.
                        if (adSwitchStatus.code == 0 && this.context != null) {
                            SettingsUtils.putGlobalString(this.context, "passport_ad_status", this.adSwitchValue);
                        }
                    }
                } catch (AuthFailedException e) {
                    passportInfo.refreshAuthToken(this.context);
                    Logger.error("SystemAdFragment", "setAdSwitchStatus", e);
                    i++;
                    continue;
                } catch (AccessDeniedException | ServerException | InvalidResponseException | IOException e) {
                    Logger.error("SystemAdFragment", "setAdSwitchStatus", e);
                }
                return adSwitchStatus;
            }
            return adSwitchStatus;
        }

        /**
         * Runs on the main thread and also forwards a null result, unless the task was cancelled
         * and the holder emptied.
         */
        protected void deliverResult(PassThroughResult systemAdResult) {
            ResultCallback resultCallback = (ResultCallback) this.callbackHolder.getValue();
            if (resultCallback != null) {
                resultCallback.onResult(systemAdResult);
            }
        }
    }

    public void requestAdSwitch(String status) {
        // Cancels any earlier request first, so only the latest toggle can update the checkbox.
        if (this.adSwitchTask != null) {
            this.adSwitchTask.cancelTask();
        }
        this.adSwitchTask = new AdSwitchTask(getActivity().getApplicationContext(), new ResultCallback() {
            @Override
            public void onResult(Object result) {
                handleResult((PassThroughResult) result);
            }

            public void handleResult(PassThroughResult systemAdResult) {
                // On a null result the box reverts to the last known state, or stays unchecked if
                // the account is restricted, and a failure toast appears.
                if (systemAdResult == null) {
                    SystemAdFragment.this.adCheckBox.setChecked(!AccountRestrictions.isRestricted(SystemAdFragment.this.getActivity()) && SystemAdFragment.this.adEnabled);
                    ToastUtils.showToast(StringIds.system_ad_switch_failed);
                } else if (systemAdResult.code != 0) {
                    SystemAdFragment.this.adCheckBox.setChecked(!AccountRestrictions.isRestricted(SystemAdFragment.this.getActivity()) && SystemAdFragment.this.adEnabled);
                    if (systemAdResult.errorInfo != null) {
                        PassThroughErrorHandler.handle(SystemAdFragment.this.getActivity(), systemAdResult.errorInfo, new PassThroughErrorInfo.PassThroughErrorInfoBuilder().setMessage(SystemAdFragment.this.getString(StringIds.system_ad_switch_failed)).build());
                    } else {
                        ToastUtils.showToast(StringIds.system_ad_switch_failed);
                    }
                } else {
                    // On success the server's status decides the state, and anything other than
                    // "OFF" counts as on.
                    SystemAdFragment.this.adEnabled = !"OFF".equals(systemAdResult.status);
                    SystemAdFragment.this.adCheckBox.setChecked(!AccountRestrictions.isRestricted(SystemAdFragment.this.getActivity()) && SystemAdFragment.this.adEnabled);
                    if (!AccountRestrictions.isRestricted(SystemAdFragment.this.getActivity())) {
                        EventStatHelper.recordEvent(923578018);
                    }
                    StatTracker.getInstance().trackEvent("click", "593.32.0.1.17430", "result", SystemAdFragment.this.adEnabled ? 1 : 0);
                }
            }
        }, status);
        this.adSwitchTask.executeOnExecutor(ExecutorUtil.getExecutor(), new Void[0]);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Only the summary preference reacts; it opens the ad list in the web view with a native
        // page title.
        if ("pref_system_ad_summary".equals(preference.getKey())) {
            startActivity(PassportWebViewIntents.createWebViewIntent(getActivity(), new PassportParams.PassportParamsBuilder().setUrl(CloudHelper.adListUrl).setRequestOptions(PassportParams.RequestOptionsParams.create("native", getString(StringIds.system_ad_page_title))).build()));
            StatTracker.getInstance().trackEvent("click", "593.32.0.1.17431");
        }
        return true;
    }

    @Override
    protected String getPageName() {
        return "SystemAdFragment";
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.adCheckBox = (CheckBoxPreference) findPreference("pref_system_ad_checkbox");
        AccountValuePreference accountValuePreference = (AccountValuePreference) findPreference("pref_system_ad_summary");
        setPreferenceListener(accountValuePreference, this);
        CharSequence tipsText = getString(StringIds.system_ad_tips);
        accountValuePreference.setTitle(getString(StringIds.system_ad_summary));
        ((AccountPreferenceCategory) findPreference("pref_system_ad_tips")).setTitle(tipsText);
        // With no stored value, getGlobalString returns the null default, which is not "OFF", so
        // ads start as enabled.
        this.adEnabled = !"OFF".equals(SettingsUtils.getGlobalString(getActivity(), "passport_ad_status", null));
        StatTracker.getInstance().trackEvent("view", "593.32.0.1.17429", "status", this.adEnabled ? 1 : 0);
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    @Override
    public void onDestroyView() {
        // The pending task is cancelled before the view goes, so its callback cannot touch the
        // checkbox afterwards.
        if (this.adSwitchTask != null) {
            this.adSwitchTask.cancelTask();
            this.adSwitchTask = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Without a loaded account the box gets no change listener, so toggling it sends nothing.
        if (ensureAccountLoaded()) {
            boolean checked = false;
            // A restricted account gets a disabled box with an explanatory summary, and the box is
            // shown unchecked whatever adEnabled holds.
            if (AccountRestrictions.isRestricted(getActivity())) {
                this.adCheckBox.setSummary(getString(StringIds.feature_restricted));
                this.adCheckBox.setEnabled(false);
            }
            CheckBoxPreference checkBoxPreference = this.adCheckBox;
            if (!AccountRestrictions.isRestricted(getActivity()) && this.adEnabled) {
                checked = true;
            }
            checkBoxPreference.setChecked(checked);
            this.adCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Returning true lets the box show the new value at once. A successful reply
                    // then sets it again from the server's status; a failed one restores it.
                    if (((Boolean) newValue).booleanValue()) {
                        SystemAdFragment.this.requestAdSwitch("ON");
                    } else {
                        SystemAdFragment.this.requestAdSwitch("OFF");
                    }
                    return true;
                }
            });
        }
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        setPreferencesFromResource(ThemeIds.system_ad_preferences, rootKey);
    }
}
