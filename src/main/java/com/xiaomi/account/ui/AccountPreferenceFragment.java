/*
 * Base preference fragment that account screens extend. Subclasses supply getPageName for logging
 * and call ensureAccountLoaded, which fills the shared account field or finishes the activity when
 * no account exists. It holds at most one non-cancelable loading dialog at a time, shown as a
 * child fragment and dismissed in onDestroy, and offers static builders that append
 * AccountValuePreference rows to a category. Other helpers look up rows by key and set their text,
 * red point or click listener only when the key exists, and openInBrowser tries the listed browser
 * packages before falling back to any VIEW handler.
 */
package com.xiaomi.account.ui;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.xiaomi.account.DisplayContainerUtils;
import com.xiaomi.account.StringIds;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.ui.SimpleDialogFragment;

import common.Logger;

import java.util.List;

import miuix.preference.PreferenceFragment;

import account.cloud.IntentUtils;

public abstract class AccountPreferenceFragment extends PreferenceFragment {
    /**
     * Tried in this order by openInBrowser; the first package that has a matching activity is
     * used.
     */
    private static final String[] BROWSER_PACKAGES = new String[] {"com.mi.globalbrowser", "com.android.browser"};

    protected abstract String getPageName();

    /**
     * Set by ensureAccountLoaded; null until that runs, and null again when no account is signed
     * in.
     */
    protected Account account;

    /**
     * Non-null while a loading dialog is showing; this is the guard that keeps repeated show calls
     * from stacking dialogs.
     */
    private SimpleDialogFragment loadingDialog;

    public void showLoadingDialog() {
        showLoadingDialog(getString(StringIds.K3));
    }

    public void showLoadingDialog(String message) {
        // While a dialog is already up, a second call does nothing, so a new message is not shown
        // until dismissLoadingDialog has cleared the field.
        if (loadingDialog == null) {
            loadingDialog = new SimpleDialogFragment.AlertDialogFragmentBuilder(2)
                    .setMessage(message)
                    .setCancelable(false)
                    .create();
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.add(loadingDialog, "loading");
            // Allowing state loss lets the dialog be added even after the host has saved its
            // state, where a plain commit would throw.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    protected static AccountValuePreference addAccountPreference(Context context,
        PreferenceCategory preferenceCategory, String key, int title) {
        // Passing -1 fails both positive-id checks in addAccountPreferenceFull, so only the key
        // and title are set.
        return addAccountPreferenceFull(context, preferenceCategory, key, title,
            -1, -1);
    }

    protected static AccountValuePreference addAccountPreferenceFull(Context context,
        PreferenceCategory preferenceCategory, String key, int title, int icon, int summary) {
        AccountValuePreference preference = new AccountValuePreference(context);
        preference.setKey(key);
        preference.setTitle(title);
        // Only positive resource ids are applied; 0 and the -1 default leave the row without an
        // icon or text.
        if (icon > 0) {
            preference.setIcon(icon);
        }
        if (summary > 0) {
            preference.setText(summary);
        }
        preferenceCategory.addPreference(preference);
        return preference;
    }

    private boolean isQuickSearchLaunch() {
        Intent intent = getActivity().getIntent();
        Uri uri = intent.getData();
        // True only when the activity was opened with a data URI whose scheme is quicksearchbox;
        // an intent without data gives false.
        return uri != null && "quicksearchbox".equals(uri.getScheme());
    }

    private boolean canHandleIntent(Context context, Intent intent) {
        List<ResolveInfo> resolveInfos =
            context.getPackageManager().queryIntentActivities(intent, 32);
        // A null or empty result list means no activity can take the intent.
        return !(resolveInfos == null || resolveInfos.size() <= 0);
    }

    protected void openInBrowser(Context context, Uri uri) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(uri);
        boolean handleIntent = false;
        for (String packageName : BROWSER_PACKAGES) {
            browserIntent.setPackage(packageName);
            // The assignment inside the condition keeps the result for the last package tried, so
            // handleIntent ends true only if one of the listed browsers matched.
            if ((handleIntent = canHandleIntent(context, browserIntent))) {
                break;
            }
        }
        // When neither browser resolves, the package restriction is removed so the system may pick
        // any activity that can view the URI.
        if (!handleIntent) {
            browserIntent.setPackage(null);
        }
        DisplayContainerUtils.startActivityOnDisplay(getActivity(), browserIntent);
    }

    protected Activity checkActivity() {
        Activity activity = getActivity();
        // Returns null for a detached or finishing fragment; unlike isActivityGone, it does not
        // check isDestroyed.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        return activity;
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
            // Cleared so the next showLoadingDialog builds a fresh dialog.
            loadingDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog fragment from outliving this fragment.
        dismissLoadingDialog();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A false result means the activity has already been asked to finish, so callers should not go
     * on with work that needs the account.
     */
    protected boolean ensureAccountLoaded() {
        account = AccountManagerHelper.getInstance(getActivity()).getAccount();
        if (account == null) {
            // A quick-search launch without an account is sent to the login screen before this
            // activity closes; other launches simply close.
            if (isQuickSearchLaunch()) {
                Intent logInIntent = IntentUtils.getLoginIntent(getActivity(), "quick search");
                startActivity(logInIntent);
            }
            Logger.info(getPageName(), "no xiaomi account");
            getActivity().finish();
            return false;
        }
        return true;
    }

    protected boolean isActivityGone() {
        Activity activity = getActivity();
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    protected void setPreferenceSummary(String key, String summary) {
        // The cast throws ClassCastException if the key belongs to a preference of another type; a
        // missing key is ignored.
        AccountValuePreference preference = (AccountValuePreference) findPreference(key);
        if (preference != null) {
            preference.setText(summary);
        }
    }

    protected void setPreferenceListener(Preference preference, Preference.OnPreferenceClickListener listener) {
        if (preference != null) {
            preference.setOnPreferenceClickListener(listener);
        }
    }

    protected void setPreferenceListenerByKey(String key, Preference.OnPreferenceClickListener listener) {
        Preference preference = findPreference(key);
        if (preference != null) {
            preference.setOnPreferenceClickListener(listener);
        }
    }

    protected void setPreferenceChecked(String key, boolean checked) {
        AccountValuePreference preference = (AccountValuePreference) findPreference(key);
        if (preference != null) {
            // The checked flag drives the row's red point rather than a checkbox state.
            preference.setShowRedPoint(checked);
        }
    }
}
