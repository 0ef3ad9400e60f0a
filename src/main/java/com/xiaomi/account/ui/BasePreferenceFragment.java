package com.xiaomi.account.ui;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.xiaomi.accountsdk.account.stat.AccountStatInterface;
import com.xiaomi.accountsdk.utils.AccountLog;

import miui.accounts.ExtraAccountManager;

public abstract class BasePreferenceFragment extends PreferenceFragment {
    protected Account mAccount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment survives configuration changes, so mAccount and other fields persist with
        // it.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container,
                savedInstanceState);

        final ListView listView = (ListView) rootView.findViewById(android.R.id.list);
        if (listView != null) {
            // With clipping off, items can scroll into the kept bottom padding. The setPadding
            // call zeroes left, top and right but keeps the existing bottom value.
            listView.setClipToPadding(false);
            listView.setPadding(0, 0, 0, listView.getPaddingBottom());
        }
        scrollToBottomIfNeed(listView);

        return rootView;
    }

    private void scrollToBottomIfNeed(final ListView listView) {
        Activity activity = getActivity();
        Intent intent = activity.getIntent();
        Uri data = intent.getData();

        if (data != null && "scrollto".equals(data.getScheme())) {
            final String scrollTarget = data.getAuthority();
            if ("bottom".equals(scrollTarget)) {
                // we only support scroll to bottom now
                listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                // Stacking from the bottom together with ALWAYS_SCROLL keeps the list showing its
                // last items, even as content changes.
                listView.setStackFromBottom(true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is paired with statPageEnd in onPause, so each visible period is reported as one
        // page session.
        AccountStatInterface.getInstance().statPageStart(getActivity(), getPageName());
    }

    @Override
    public void onPause() {
        AccountStatInterface.getInstance().statPageEnd();
        super.onPause();
    }

    /**
     * Returns false only after launching login and finishing the host activity, so callers should
     * stop setting up the screen. mAccount is refreshed on every call, null or not.
     */
    protected boolean ensureHasMiAccountOrStartLogin() {
        mAccount = ExtraAccountManager.getXiaomiAccount(getActivity());
        if (mAccount == null) {
            AccountLog.d(getPageName(), "no xiaomi account, and start to sign in");
            startLoginActivity();
            getActivity().finish();
            return false;
        }
        return true;
    }

    private void startLoginActivity() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_account_settings", true);
        bundle.putBoolean("mi_account_settings_open_login_page", true);
        Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
        // setPackage restricts the intent to this app's own package.
        loginIntent.setPackage(getActivity().getPackageName());
        loginIntent.putExtras(bundle);
        startActivity(loginIntent);
    }

    protected void removePreference(PreferenceCategory category, Preference preference) {
        if (category != null && preference != null) {
            category.removePreference(preference);
        }
    }

    protected void removePreference(PreferenceCategory category, String key) {
        if (category != null) {
            Preference preference = category.findPreference(key);
            if (preference != null) {
                category.removePreference(preference);
            }
        }
    }

    protected void removePreferenceCategory(String key) {
        // The cast assumes the key names a PreferenceCategory. A missing key gives null, and the
        // method then does nothing.
        PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference(key);
        if (preferenceCategory != null) {
            getPreferenceScreen().removePreference(preferenceCategory);
        }
    }

    protected void addPreference(String categoryKey, Preference preference) {
        PreferenceCategory category = (PreferenceCategory) findPreference(categoryKey);
        if (category != null && preference != null) {
            category.addPreference(preference);
        }
    }

    protected abstract String getPageName();
}
