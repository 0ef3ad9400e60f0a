/*
 * Builds and runs the account settings screen. It starts from a preference resource, then adds
 * items bound to the screen by cardController, server-provided account groups, fixed link entries,
 * an optional recommended-services category and a footer. onCreateView builds the first version of
 * the screen. onResume starts background work on a shared executor and refreshes reminder dots and
 * summaries, and onPause cancels that work. Task callbacks rebuild parts of the screen;
 * refreshAccountUi trims everything after the card items and appends the groups, links and footer
 * again. A broadcast receiver and a find-device callback, registered in onAttach and removed in
 * onDetach, trigger partial refreshes, and clicks open activities and record stats.
 */
package com.xiaomi.account.settings;

import android.accounts.Account;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Trace;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.xiaomi.account.DisplayContainerUtils;
import com.xiaomi.account.IdRes;
import com.xiaomi.account.LayoutRes;
import com.xiaomi.account.StringIds;
import com.xiaomi.account.ThemeIds;
import com.xiaomi.account.XiaomiAccountTaskService;
import com.xiaomi.account.receiver.FindDeviceStatusUpdateReceiver;
import com.xiaomi.account.ui.AccountInfoPreference;
import com.xiaomi.account.ui.AccountPreferenceFragment;
import com.xiaomi.account.ui.AccountSecurityActivity;
import com.xiaomi.account.ui.AccountValuePreference;
import com.xiaomi.account.ui.DeviceSettingListActivity;
import com.xiaomi.account.ui.FontScalePreferenceHelper;
import com.xiaomi.account.ui.HeaderFooterWrapperPreference;
import com.xiaomi.account.ui.UserDetailInfoActivity;
import com.xiaomi.account.upgrade.ApkUpdateInfo;
import com.xiaomi.account.upgrade.ApkUpdateManager;
import com.xiaomi.accountsdk.account.AccountApi;
import com.xiaomi.accountsdk.account.AccountConstants;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.utils.ExecutorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import broadcast.BroadcastUtils;
import account.cloud.BuildInfo;
import account.cloud.FindDeviceJumpHelper;
import account.cloud.IntentUtils;
import account.cloud.MiCloudHelper;
import account.cloud.MiuiIntentFlags;
import account.cloud.PassportWebViewIntents;
import account.cloud.PrefReminderHelper;
import account.cloud.ToastUtils;
import account.cloud.WebViewIntentFactory;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import launch.ActivityUtils;
import task.AccountInfoTask;
import common.Logger;
import model.AccountSettingsData;
import metrics.stats.StatTracker;
import account.tasks.DeviceQueryResults;
import account.tasks.QuotaInfoTask;
import account.verify.SecurityGuideHelper;

public class SettingsPreferenceFragment extends AccountPreferenceFragment implements Preference.OnPreferenceClickListener {

    /**
     * Bound to the preference screen in onCreateView. Its getItemCount decides how many leading
     * preferences refreshAccountUi keeps, and loadDeviceStatus pushes its results into it.
     */
    private FontScalePreferenceHelper cardController;
    /**
     * Replaced each time addLinkPreferences runs on an international build.
     * updateRecommendedCategory creates a new one when this is null or has been detached from the
     * screen.
     */
    private PreferenceCategory recommendCategory;
    /**
     * Created once in onCreateView around the footer layout, then re-added as the last preference
     * on every refreshAccountUi.
     */
    private HeaderFooterWrapperPreference footerPreference;
    /**
     * Found in onCreateView and hidden by the first refreshAccountUi.
     */
    private View loadingView;
    private AccountBroadcastReceiver accountReceiver;
    private AccountInfoPreference accountInfoPreference;
    private FindDeviceStatusUpdateReceiver.Callback findDeviceCallback;
    /**
     * The fragment holds at most one of each task. onPause cancels all three, and each load method
     * replaces the one it owns.
     */
    private DeviceQueryResults recommendTask;
    private QuotaInfoTask findDeviceStatusTask;
    private AccountInfoTask accountInfoTask;

    /**
     * Limits the update-exposure stat to one report between onStop calls. updateApkUpdateState
     * clears it when it reports, and onStop sets it again.
     */
    private boolean shouldReportUpdateExpose = true;
    /**
     * Cached account settings result. Once it is non-null, loadAccountData only reports exposure
     * and does not fetch again.
     */
    private AccountSettingsData accountData;


    /**
     * Maps each registered action to the parts of the screen it affects. User-info and internal
     * account changes refresh the header, the security entry and the bound-device summary.
     * Social-info and phone-verify changes refresh only the security entry, and update-info
     * changes refresh only the about entry.
     */
    private class AccountBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("OMNI", "onReceive: AccountBroadCastReceiver step1");
            String action = intent.getAction();

            if ("com.xiaomi.action.XIAOMI_USER_INFO_CHANGED".equals(action)) {
                updateAccountInfo();
                Log.i("OMNI", "onReceive: AccountBroadCastReceiver step2");
                updateAccountSecurityState();
                updateBindDevicesSummary();
            } else if ("com.xiaomi.action.XIAOMI_SNS_INFO_CHANGED".equals(action) ||
                    "com.xiaomi.account.account_verify_phone_info_changed".equals(action)) {
                updateAccountSecurityState();
                Log.i("OMNI", "onReceive: AccountBroadCastReceiver step3");
            } else if ("com.xiaomi.account.account_apk_update_info_changed".equals(action)) {
                updateApkUpdateState();
                Log.i("OMNI", "onReceive: AccountBroadCastReceiver step4");
            } else if ("com.xiaomi.action.INTERNAL_XIAOMI_ACCOUNT_CHANGED".equals(action)) {
                updateAccountInfo();
                Log.i("OMNI", "onReceive: AccountBroadCastReceiver step5");
                updateAccountSecurityState();
                updateBindDevicesSummary();
            }
            Log.i("OMNI", "onReceive: AccountBroadCastReceiver step6");
        }
    }

    /**
     * Called at the end of each rebuild, because refreshAccountUi creates new link preferences and
     * the new objects need the listener again.
     */
    private void bindPreferenceListeners() {
        setPreferenceListenerByKey("pref_account_security", this);
        setPreferenceListenerByKey("pref_bind_devices", this);
        setPreferenceListenerByKey("pref_about_mi_account", this);
        setPreferenceListenerByKey("pref_help_center", this);
        setPreferenceListenerByKey("pref_account_detail_info", this);
        setPreferenceListenerByKey("pref_recommended_cloud_service", this);
    }

    /**
     * Each cancel helper does nothing when no task is held and clears the field after cancelling,
     * so the next load starts from null.
     */
    private void cancelRecommendTask() {
        if (this.recommendTask != null) {
            this.recommendTask.cancel();
            this.recommendTask = null;
        }
    }

    private void cancelFindDeviceStatusTask() {
        if (findDeviceStatusTask != null) {
            findDeviceStatusTask.cancelTask();
            findDeviceStatusTask = null;
        }
    }

    private void cancelAccountInfoTask() {
        if (accountInfoTask != null) {
            accountInfoTask.cancel();
            accountInfoTask = null;
        }
    }

    /**
     * Adds one settings category with four entries in this order: security, help center, bound
     * devices, about. Only help center gets a summary here. Each call creates new category
     * objects, which is why refreshAccountUi removes the old ones first.
     */
    private void addLinkPreferences() {
        FragmentActivity activity = getActivity();

        PreferenceCategory preferenceCategory = new PreferenceCategory(getPreferenceManager().getContext());
        preferenceCategory.setTitle(getString(StringIds.settings_category_title));
        getPreferenceScreen().addPreference(preferenceCategory);
        addAccountPreference(activity, preferenceCategory, "pref_account_security", StringIds.account_security_title);
        addAccountPreferenceFull(activity, preferenceCategory, "pref_help_center", StringIds.help_center_title, -1, StringIds.help_center_summary);
        addAccountPreference(activity, preferenceCategory, "pref_bind_devices", StringIds.bind_devices_title);
        addAccountPreference(activity, preferenceCategory, "pref_about_mi_account", StringIds.about_mi_account_title);

        // Has to come after the adds, because the summary is set by key on the bound-devices
        // preference created just above.
        updateBindDevicesSummary();
        // Only international builds get the recommended category at this point, holding a single
        // cloud-service entry.
        if (BuildInfo.isInternationalBuild) {
            this.recommendCategory = new PreferenceCategory(getPreferenceManager().getContext());
            getPreferenceScreen().addPreference(recommendCategory);
            addAccountPreference(activity, recommendCategory, "pref_recommended_cloud_service", StringIds.recommended_cloud_service_title);
        }
    }

    /**
     * Fetches account settings with the application context while no result is cached. A null
     * result or an error only clears the task field and leaves accountData null, so the next
     * onResume tries again.
     */
    private void loadAccountData() {
        if (accountData != null) {
            reportAccountExposure();
            return;
        } else {
            FragmentActivity activity = getActivity();
            Context context = activity.getApplicationContext();
            accountInfoTask = new AccountInfoTask(new AccountInfoLoader(context), new AccountInfoTask.AccountInfoCallback() {
                public void onLoaded(AccountSettingsData accountSettingsData) {
                    // Cleared before the null check, so the fragment stops holding the finished
                    // task whether or not data arrived.
                    accountInfoTask = null;
                    if (accountSettingsData == null) {
                        return;
                    } else {
                        accountData = accountSettingsData;
                        refreshAccountUi();
                        return;
                    }
                }

                @Override
                public void run(Object result) {
                    onLoaded((AccountSettingsData) result);
                }
            }, new AccountInfoTask.AccountInfoErrorCallback() {
                @Override
                public void run(Throwable error) {
                    accountInfoTask = null;
                }
            });
            this.accountInfoTask.start();
        }
    }

    /**
     * Returns without changes while no account data is cached. Each group becomes a titled
     * category, and each item becomes a value row showing the item's title and summary. A click
     * records the item's own click key before the links are tried.
     */
    private void addAccountGroups() {
        if (this.accountData == null) {
            return;
        }
        List groups = this.accountData.groups;
        for (int groupIndex = 0; groupIndex < 0 + groups.size(); groupIndex++) {
            final AccountSettingsData.AccountGroup group = (AccountSettingsData.AccountGroup) groups.get(groupIndex);
            PreferenceCategory category = new PreferenceCategory(getPreferenceManager().getContext());
            category.setTitle(group.title);
            getPreferenceScreen().addPreference(category);
            List items = group.items;
            for (int index = 0; index < 0 + items.size(); index++) {
                final AccountSettingsData.AccountItem item = (AccountSettingsData.AccountItem) items.get(index);
                AccountValuePreference valuePreference = new AccountValuePreference(getContext());
                valuePreference.setTitle(item.title);
                valuePreference.setValueText(item.summary);
                valuePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        StatTracker.getInstance().track("click", item.link.statKey);
                        List links = item.links;
                        // Try each link in turn until one of them can be opened
                        for (int linkIndex = 0; linkIndex < 0 + links.size(); linkIndex++) {
                            if (ActivityUtils.tryStartActivity(SettingsPreferenceFragment.this.getContext(), ((AccountSettingsData.AccountLink) links.get(linkIndex)).packageName, ((AccountSettingsData.AccountLink) links.get(linkIndex)).statKey)) {
                                return true;
                            }
                        }
                        // The click counts as handled even when none of the links could be
                        // started.
                        return true;
                    }
                });
                category.addPreference(valuePreference);
            }
        }
    }

    /**
     * Runs once from onCreateView with whatever accountData holds, and again when account data
     * loads. The trim step keeps repeated calls from stacking duplicate categories. It relies on
     * cardController, footerPreference and loadingView, which onCreateView assigns before the
     * first call.
     */
    private void refreshAccountUi() {
        // The index never advances inside the loop, so it ends only when getPreferenceCount() no
        // longer exceeds it. For example, if getItemCount() returns 2, index 3 is passed to
        // getPreference again and again until getPreferenceCount() reports 3.
        int extraFooterCount = cardController.getItemCount() + 1;
        while (extraFooterCount < getPreferenceScreen().getPreferenceCount()) {
            getPreferenceScreen().removePreference(getPreferenceScreen().getPreference(extraFooterCount));
        }
        addAccountGroups();
        addLinkPreferences();
        // The maximum order keeps the footer below anything added later, such as a recommended
        // category created by updateRecommendedCategory.
        this.footerPreference.setOrder(Integer.MAX_VALUE);
        getPreferenceScreen().addPreference(this.footerPreference);
        bindPreferenceListeners();
        // Hidden on the first call even when account data has not arrived yet, so the static
        // entries show without waiting.
        this.loadingView.setVisibility(View.GONE);
        getListView().setVerticalScrollBarEnabled(false);
        // Exposure is reported after each rebuild. With no data cached, the call returns at once.
        reportAccountExposure();
    }

    /**
     * A click opens the service's action when one is set, otherwise an ACTION_VIEW intent on its
     * dataUrl, in both cases limited to the service's package. For example, an empty action with a
     * dataUrl set gives a VIEW intent on that URI. With neither set, nothing is launched, but the
     * click is still consumed.
     */
    private Preference createServicePreference(RecommendedServices.ServiceInfo serviceInfo) {
        AccountValuePreference valuePreference = new AccountValuePreference(getPreferenceManager().getContext());
        valuePreference.setTitle(serviceInfo.name);
        valuePreference.setValueText(serviceInfo.copywriting);
        valuePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = null;
                if (!TextUtils.isEmpty(serviceInfo.action)) {
                    intent = new Intent(serviceInfo.action);
                } else if (!TextUtils.isEmpty(serviceInfo.dataUrl)) {
                    Uri dataUri = Uri.parse(serviceInfo.dataUrl);
                    intent = new Intent("android.intent.action.VIEW");
                    intent.setData(dataUri);
                }
                if (intent != null) {
                    intent.setPackage(serviceInfo.packageName);
                    DisplayContainerUtils.startActivityOnDisplay(SettingsPreferenceFragment.this.getActivity(), intent);
                }
                return true;
            }
        });
        return valuePreference;
    }

    /**
     * Does nothing when the activity is gone. Any running task is cancelled before a new one is
     * built with the application context, so the field always refers to the newest task, whose
     * list goes to updateRecommendedCategory.
     */
    private void loadRecommendedServices() {
        if (isActivityGone()) {
            return;
        }
        if (this.recommendTask != null) {
            this.recommendTask.cancel();
        }
        FragmentActivity activity = getActivity();
        Context context = activity.getApplicationContext();
        this.recommendTask = new DeviceQueryResults.RecommendTaskBuilder().setSource(new RecommendServiceSource(context)).setCallback(new DeviceQueryResults.RecommendCallback() {
            public void onResult(List services) {
                updateRecommendedCategory(services);
            }

            @Override
            public void run(Object result) {
                onResult((List) result);
            }
        }).build();
        this.recommendTask.executeOnExecutor(ExecutorUtil.getExecutor(), new Void[0]);
    }

    /**
     * Follows the same cancel-then-replace pattern as loadRecommendedServices; the result item
     * goes straight to cardController.update. It also runs from the find-device callback
     * registered in onAttach.
     */
    private void loadDeviceStatus() {
        if (isActivityGone()) {
            return;
        }
        if (findDeviceStatusTask != null) {
            findDeviceStatusTask.cancelTask();
        }
        FragmentActivity activity = getActivity();
        Context context = activity.getApplicationContext();
        findDeviceStatusTask = new QuotaInfoTask(context, new QuotaInfoTask.QuotaCallback() {
            @Override
            public void onResult(FontScalePreferenceHelper.ItemInfo itemInfo) {
                cardController.update(itemInfo);
            }
        });
        findDeviceStatusTask.executeOnExecutor(ExecutorUtil.getExecutor(), new Void[0]);
    }

    /**
     * The user-data query starts only when a context is attached. The two loads after it check for
     * a missing activity themselves.
     */
    private void refreshData() {
        Context context = getContext();
        if (context != null) {
            XiaomiAccountTaskService.startQueryUserData(context);
        }
        loadDeviceStatus();
        loadRecommendedServices();
    }

    /**
     * The red dot needs both a pending reminder and available update info, but the summary depends
     * on update info alone. For example, with the reminder already read and an update available,
     * the dot stays off and the summary still reads new version. The expose stat fires only when
     * the dot is on, at most once until the next onStop.
     */
    private void updateApkUpdateState() {
        int unreadCount = PrefReminderHelper.shouldShowReminder(getContext(), "un_read_type_apk_update") ? 1 : 0;
        boolean hasUpdate = ApkUpdateManager.getInstance().hasUpdateInfo();
        boolean isUnreadUpdate = unreadCount != 0 && hasUpdate;
        setPreferenceChecked("pref_about_mi_account", isUnreadUpdate);
        String summary = hasUpdate ? getString(StringIds.new_version_available) : "";
        setPreferenceSummary("pref_about_mi_account", summary);
        if (isUnreadUpdate && shouldReportUpdateExpose) {
            shouldReportUpdateExpose = false;
            ApkUpdateInfo apkUpdateInfo = ApkUpdateManager.getInstance().getUpdateInfo();
            StatTracker.getInstance().trackWithParams("expose", "593.12.0.1.20609", "content", "new", "version", apkUpdateInfo.versionName);
        }
    }

    /**
     * Shows the device count stored in the current account's user data under acc_device_count. A
     * null or empty value gives a blank summary.
     */
    private void updateBindDevicesSummary() {
        AccountManagerHelper accountManagerHelper = AccountManagerHelper.get(getContext());
        Account activeAccount = accountManagerHelper.getXiaomiAccount();
        String deviceCount = accountManagerHelper.getUserData(activeAccount, "acc_device_count");
        String summary = TextUtils.isEmpty(deviceCount) ? "" : deviceCount;
        setPreferenceSummary("pref_bind_devices", summary);
    }

    /**
     * A null or empty list leaves the category's current entries in place and only recomputes
     * visibility. Otherwise the entries are rebuilt, keeping services whose package is available
     * and, on non-international builds, whose id is not in the skip list. For example, three
     * services where one package is missing and one id is mjrmicom give a single visible entry on
     * a non-international build.
     */
    private void updateRecommendedCategory(List serviceList) {
        // Non-international builds get no category from addLinkPreferences, so it is created here
        // when a result arrives and no category is currently on the screen.
        if (this.recommendCategory == null || this.recommendCategory.getParent() == null) {
            this.recommendCategory = new PreferenceCategory(getPreferenceManager().getContext());
            getPreferenceScreen().addPreference(this.recommendCategory);
        }
        PreferenceCategory category = this.recommendCategory;
        if (serviceList != null && serviceList.size() > 0) {
            category.removeAll();
            ArrayList<String> skipServiceIds = new ArrayList();
            if (!BuildInfo.isInternationalBuild) {
                skipServiceIds.add("micloud_share");
                skipServiceIds.add("mjrmicom");
                skipServiceIds.add("miui_vipaccount");
            }
            for (int serviceIndex = 0; serviceIndex < serviceList.size(); serviceIndex = serviceIndex + 1) {
                RecommendedServices.ServiceInfo serviceInfo = (RecommendedServices.ServiceInfo) serviceList.get(serviceIndex);
                if (IntentUtils.isPackageAvailable(serviceInfo.packageName) && !skipServiceIds.contains(serviceInfo.serviceId)) {
                    category.addPreference(createServicePreference(serviceInfo));
                }
            }
        }
        category.setVisible(category.getPreferenceCount() != 0);
    }

    /**
     * The red dot shows only when the reminder for the current amend status is unread and the
     * guide text is non-empty. The summary is that text or blank.
     */
    private void updateAccountSecurityState() {
        Context context = getContext();
        String securityGuideNotify = SecurityGuideHelper.getSecurityGuideNotify(context);
        boolean securityGuideNotifyEmpty = TextUtils.isEmpty(securityGuideNotify);
        FragmentActivity activity = getActivity();
        int curAmendStatus = SecurityGuideHelper.getCurAmendStatus(activity, false);
        // The status value is passed as a suffix, the same one onPreferenceClick later passes when
        // it marks the reminder read.
        boolean isUnReadShowReminder = PrefReminderHelper.shouldShowReminderForType(context, "un_read_type_account_security", String.valueOf(curAmendStatus));
        int reminderFlag = isUnReadShowReminder ? 1 : 0;
        if (reminderFlag == 0 || securityGuideNotifyEmpty) {
            reminderFlag = 0;
        }

        setPreferenceChecked("pref_account_security", reminderFlag != 0);

        String summary = securityGuideNotifyEmpty ? "" : securityGuideNotify;
        setPreferenceSummary("pref_account_security", summary);

        // The expose stat is skipped when the amend status is 0. Otherwise it records whether the
        // dot was shown, as 1 or 0, together with the status name.
        if (curAmendStatus != 0) {
            StatTracker.getInstance().trackWithParams("expose", "593.97.0.1.22949",
                    "status", reminderFlag,
                    "content", SecurityGuideHelper.getStatusName(curAmendStatus));
        }

    }

    /**
     * Logs and returns when there is no account or when the resource has no detail-info
     * preference. Otherwise the header preference binds to the current account.
     */
    private void updateAccountInfo() {
        FragmentActivity activity = getActivity();
        Account account = AccountManagerHelper.get(activity).getXiaomiAccount();
        if (account == null) {
            Logger.log("SettingsPreferenceFragment","no account");
            return;
        }
        AccountInfoPreference accountInfoPreference = this.accountInfoPreference;
        if (accountInfoPreference == null) {
            Logger.log("SettingsPreferenceFragment","no mAccountInfoPreference");
            return;
        }
        accountInfoPreference.bindAccount(getActivity(), account);
    }

    /**
     * A missing target activity is logged and shown as a toast instead of being thrown to the
     * caller.
     */
    private void startIntentSafely(Intent intent) {
        try {
            DisplayContainerUtils.startActivityOnDisplay(getActivity(), intent);
        } catch (ActivityNotFoundException e) {
            Logger.logException("SettingsPreferenceFragment", "onPreferenceTreeClick", e);
            ToastUtils.showToastWithDuration(StringIds.activity_not_found, 1);
        }
    }

    /**
     * Records one view event keyed by the header title, then one expose event per item across all
     * groups. Returns at once when no data is cached.
     */
    private void reportAccountExposure() {
        if (accountData == null) {
            return;
        }
        StatTracker.getInstance().track("view", accountData.header.title);
        List groups = accountData.groups;
        for (int groupIndex = 0; groupIndex < groups.size(); groupIndex = groupIndex + 1) {
            List items = ((AccountSettingsData.AccountGroup) groups.get(groupIndex)).items;
            for (int itemIndex = 0; itemIndex < items.size(); itemIndex = itemIndex + 1) {
                StatTracker.getInstance().track("expose", ((AccountSettingsData.AccountItem) items.get(itemIndex)).link.exposeKey);
            }
        }
    }

    /**
     * Runs on every resume, so the header, the security dot and the update dot reflect changes
     * made in other screens.
     */
    private void refreshAccountStatus() {
        updateAccountInfo();
        updateAccountSecurityState();
        updateApkUpdateState();
    }

    @Override
    protected String getPageName() {
        return "SettingsPreferenceFragment";
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(ThemeIds.settings_preferences, rootKey);
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        final String key = preference.getKey();
        final Context activity = getActivity();
        String event = null;
        String statId = null;
        Map params = new HashMap();
        if ("pref_account_detail_info".equals(key)) {
            event = "click";
            Intent intent = new Intent(getContext(), UserDetailInfoActivity.class);
            intent.setPackage(getContext().getPackageName());
            startIntentSafely(intent);
            statId = "593.97.0.1.22941";

        } else if ("pref_account_security".equals(key)) {
            event = "click";
            int securityStatusCode = SecurityGuideHelper.getCurAmendStatus(getActivity(), false);
            final AccountValuePreference valuePreference = (AccountValuePreference) preference;
            // The dot state is captured before onPreferenceClickWithSuffix below marks the
            // reminder read, so the stat records what the user saw.
            params.put("status", valuePreference.isShowRedPoint() ? 1 : 0);
            params.put("content", SecurityGuideHelper.getStatusName(securityStatusCode));
            Intent intent = new Intent(activity, AccountSecurityActivity.class);
            intent.setPackage(activity.getPackageName());
            startIntentSafely(intent);
            // Uses the same type and status suffix as updateAccountSecurityState, so the read mark
            // applies to the status the dot was shown for.
            PrefReminderHelper.onPreferenceClickWithSuffix(activity, valuePreference, "un_read_type_account_security", String.valueOf(securityStatusCode));
            statId = "593.97.0.1.22948";

        } else if ("pref_bind_devices".equals(key)) {
            event = "click";
            Intent intent = new Intent(activity, DeviceSettingListActivity.class);
            intent.setPackage(activity.getPackageName());
            startIntentSafely(intent);
            statId = "593.97.0.1.22942";

        } else if ("pref_about_mi_account".equals(key)) {
            event = "click";
            final AccountValuePreference valuePreference = (AccountValuePreference) preference;
            params.put("status", valuePreference.isShowRedPoint() ? 1 : 0);
            params.put("version", ApkUpdateManager.getInstance().getVersionName());
            Intent intent = new Intent(activity, AgreementAndPrivacyActivity.class);
            intent.setPackage(activity.getPackageName());
            // Started for a result with request code 512, which onActivityResult passes to the
            // footer fragment.
            startActivityForResult(intent, 512);
            statId = "593.97.0.1.22943";

        } else if ("pref_help_center".equals(key)) {
            event = "click";
            params.put("state", "home");
            startIntentSafely(PassportWebViewIntents.createWebViewIntentForUrl(getActivity(), AccountConstants.HELP_CENTER_URL));
            statId = "593.1.0.1.17219";

        } else if ("pref_recommended_cloud_service".equals(key)) {
            startIntentSafely(MiCloudHelper.createCloudIntent());
        }

        // The recommended cloud entry and any other key leave event null, so no stat is recorded
        // for them.
        if (!TextUtils.isEmpty(event)) {
            StatTracker.getInstance().trackWithMap(event, statId, params);
        }

        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Trace.beginSection("MainFragCreateView");
        View rootView = inflater.inflate(LayoutRes.fragment_settings, container, false);
        ViewGroup contentContainer = rootView.findViewById(IdRes.preference_container);
        Trace.beginSection("MainFragSuperCreateView");
        // The superclass's preference list view is placed inside the layout's container instead of
        // becoming the fragment's root.
        View prefsContainer = super.onCreateView(inflater, contentContainer, savedInstanceState);
        Trace.endSection();
        contentContainer.addView(prefsContainer);
        // Inflated with the root only for layout params and not attached to it. The view reaches
        // the screen through the footer preference.
        View settingsCardLayout = inflater.inflate(LayoutRes.settings_footer, (ViewGroup) rootView, false);
        loadingView = ((ViewGroup) rootView).findViewById(IdRes.loading_view);
        footerPreference = new HeaderFooterWrapperPreference(getContext());
        footerPreference.addContainerView(settingsCardLayout);

        // Found among the resource-defined preferences. updateAccountInfo skips its work when this
        // is null, and onDestroyView releases it.
        this.accountInfoPreference = (AccountInfoPreference) findPreference("pref_account_detail_info");

        // The controller has to exist before refreshAccountUi, which reads getItemCount from it.
        this.cardController = new FontScalePreferenceHelper(this, new SettingsActionListener());
        this.cardController.bindScreen(getPreferenceScreen());

        // First build of the screen. accountData is usually still null here, so only links and
        // footer are added until the data loads.
        refreshAccountUi();

        Trace.endSection();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Released before super.onDestroyView runs.
        this.accountInfoPreference.release();
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.xiaomi.action.XIAOMI_USER_INFO_CHANGED");
        intentFilter.addAction("com.xiaomi.action.XIAOMI_SNS_INFO_CHANGED");
        intentFilter.addAction("com.xiaomi.action.INTERNAL_XIAOMI_ACCOUNT_CHANGED");
        intentFilter.addAction("com.xiaomi.account.account_verify_phone_info_changed");
        intentFilter.addAction("com.xiaomi.account.account_apk_update_info_changed");
        this.accountReceiver = new AccountBroadcastReceiver();
        BroadcastUtils.registerReceiver(activity, this.accountReceiver, intentFilter, false);
        this.findDeviceCallback = new FindDeviceStatusUpdateReceiver.Callback() {
            @Override
            public void onStatusUpdate() {
                Logger.log("SettingsPreferenceFragment", "onUpdateFindDeviceStatus");
                loadDeviceStatus();
            }
        };
        // A find-device status change reloads the device status task, which then updates
        // cardController.
        FindDeviceStatusUpdateReceiver.addCallback(this.findDeviceCallback);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Context activity = getActivity();
        if (this.accountReceiver != null) {
            activity.unregisterReceiver(this.accountReceiver);
            this.accountReceiver = null;
        }
        FindDeviceStatusUpdateReceiver.removeCallback(this.findDeviceCallback);
        this.findDeviceCallback = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelRecommendTask();
        cancelFindDeviceStatusTask();
        cancelAccountInfoTask();
    }

    @Override
    public void onResume() {
        super.onResume();
        Trace.beginSection("MainFragResume");
        refreshData();
        refreshAccountStatus();
        loadAccountData();
        if (!isStateSaved()) {
            Trace.endSection();
            return;
        }
        Trace.endSection();
    }

    @Override
    public void onStop() {
        // Re-arms the one-time update-exposure stat for the next visit.
        super.onStop();
        shouldReportUpdateExpose = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 512) {
            Fragment fragment = getChildFragmentManager().findFragmentById(IdRes.settings_footer_fragment);
            if (fragment instanceof SettingsFooterFragment) {
                ((SettingsFooterFragment) fragment).handleRevokeResult(intent, resultCode);
            }
        }
    }

    /**
     * Runs inside AccountInfoTask and fetches settings with the application context given to it.
     * InvalidResponseException propagates to the task.
     */
    private static class AccountInfoLoader implements AccountInfoTask.AccountInfoSource {
        private final Context context;

        private AccountInfoLoader(Context context) {
            this.context = context;
        }

        @Override
        public AccountSettingsData run() throws InvalidResponseException {
            return AccountApi.getAccountSettings(this.context);
        }
    }

    /**
     * Supplies the recommended-services list to DeviceQueryResults using the application context
     * given to it.
     */
    public static class RecommendServiceSource implements DeviceQueryResults.RecommendSource {
        private final Context context;

        public RecommendServiceSource(Context context) {
            this.context = context;
        }

        @Override
        public List run() {
            return RecommendedServices.getRecommendedServices(this.context);
        }
    }

    /**
     * Handles the three item callbacks from cardController. Each returns when the activity is
     * gone, records a click stat with one field of the item when there is one, then opens a
     * destination through startIntentSafely.
     */
    private class SettingsActionListener implements FontScalePreferenceHelper.ItemListener {

        @Override
        public void onItemUpdated(FontScalePreferenceHelper.ItemInfo itemInfo) {
            if (isActivityGone()) {
                return;
            }
            String event = "click";
            String key = "593.97.0.1.22945";
            Map params = new HashMap();
            if (itemInfo != null) {
                params.put("type", itemInfo.iconRes);
            }
            if (!TextUtils.isEmpty(event)) {
                StatTracker.getInstance().trackWithMap(event, key, params);
            }
            // A null item still opens the cloud intent, with account_service_null as its cause
            // instead of the item's key.
            Intent intent = MiCloudHelper.createCloudIntentWithCause(itemInfo == null ? "account_service_null" : itemInfo.key);
            startIntentSafely(intent);
        }

        @Override
        public void onItemClicked(FontScalePreferenceHelper.ItemInfo itemInfo) {
            if (isActivityGone()) {
                return;
            }
            String event = "click";
            String key = "593.97.0.1.22947";
            Map params = new HashMap();
            if (itemInfo != null) {
                params.put("type", itemInfo.enabled ? 1 : 0);
            }
            if (!TextUtils.isEmpty(event)) {
                StatTracker.getInstance().trackWithMap(event, key, params);
            }
            // The target intent is resolved from the current activity.
            Intent intent = WebViewIntentFactory.resolveH5Intent(getActivity());
            startIntentSafely(intent);
        }

        @Override
        public void onItemRemoved(FontScalePreferenceHelper.ItemInfo itemInfo) {
            if (isActivityGone()) {
                return;
            }
            String event = "click";
            String key = "593.97.0.1.22946";
            Map params = new HashMap();
            if (itemInfo != null) {
                params.put("type", itemInfo.checked ? 1 : 0);
            }
            if (!TextUtils.isEmpty(event)) {
                StatTracker.getInstance().trackWithMap(event, key, params);
            }
            // Nothing is launched when no find-device intent is available. Otherwise the
            // force-split flag is set before starting it.
            Intent intent = FindDeviceJumpHelper.getFindDeviceIntent();
            if (intent != null) {
                MiuiIntentFlags.setForceSplitFlag(intent);
                startIntentSafely(intent);
            }
        }
    }
}
