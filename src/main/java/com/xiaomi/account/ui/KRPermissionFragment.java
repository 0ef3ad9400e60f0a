/*
 * Preference screen that inflates its rows from the ThemeIds.g resource and shows four permission
 * rows as display-only entries. The rows are inflated in onCreatePreferences before onCreateView
 * looks them up by key. Each row found is made non-selectable, while setShouldDisableView(false)
 * keeps it from being drawn as disabled. Keys absent from the resource are skipped.
 */
package com.xiaomi.account.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.account.ThemeIds;

import miuix.preference.TextPreference;

public class KRPermissionFragment extends AccountPreferenceFragment {
    private static final String TAG = "KRPermissionFragment";

    private TextPreference storagePreference;
    private TextPreference contactsPreference;
    private TextPreference phonePreference;
    private TextPreference smsPreference;

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(ThemeIds.g, rootKey);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires each keyed row to be a TextPreference, and these changes are made
        // before super.onCreateView builds the list view.
        contactsPreference = (TextPreference) findPreference("pref_permission_contacts");
        if (contactsPreference != null) {
            contactsPreference.setSelectable(false);
            contactsPreference.setShouldDisableView(false);
        }
        phonePreference = (TextPreference) findPreference("pref_permission_phone");
        if (phonePreference != null) {
            phonePreference.setSelectable(false);
            phonePreference.setShouldDisableView(false);
        }
        storagePreference = (TextPreference) findPreference("pref_permission_storage");
        if (storagePreference != null) {
            storagePreference.setSelectable(false);
            storagePreference.setShouldDisableView(false);
        }
        smsPreference = (TextPreference) findPreference("pref_permission_sms");
        if (smsPreference != null) {
            smsPreference.setSelectable(false);
            smsPreference.setShouldDisableView(false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
