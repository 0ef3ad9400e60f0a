package com.xiaomi.account.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.account.ThemeIds;

import miuix.preference.TextPreference;

/**
 * Permission list page built from a preference resource, with rows found by key.
 */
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
    public void z(Bundle savedInstanceState, String rootKey) {
        H(ThemeIds.g, rootKey);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The lookups run before super.onCreateView, so the preferences must already be added. A
        // missing key skips that row.
        contactsPreference = (TextPreference) b("pref_permission_contacts");
        if (contactsPreference != null) {
            contactsPreference.Z0(false);
            contactsPreference.a1(false);
        }
        phonePreference = (TextPreference) b("pref_permission_phone");
        if (phonePreference != null) {
            phonePreference.Z0(false);
            phonePreference.a1(false);
        }
        storagePreference = (TextPreference) b("pref_permission_storage");
        if (storagePreference != null) {
            storagePreference.Z0(false);
            storagePreference.a1(false);
        }
        smsPreference = (TextPreference) b("pref_permission_sms");
        if (smsPreference != null) {
            smsPreference.Z0(false);
            smsPreference.a1(false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
