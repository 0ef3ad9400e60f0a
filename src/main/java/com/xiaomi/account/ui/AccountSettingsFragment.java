package com.xiaomi.account.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.xiaomi.account.R;
import com.xiaomi.account.settings.SettingsPreferenceFragment;

/**
 * The home page with its own view in the action bar (a back button, the account title and the
 * title bar), which subclasses shape in customActionBar.
 */
public class AccountSettingsFragment extends SettingsPreferenceFragment {
    protected View mActionBarView;

    /**
     * Puts the bar view in the host's action bar. Without an action bar mActionBarView stays null.
     */
    protected void customActionBar(LayoutInflater inflater) {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        mActionBarView = inflater.inflate(R.layout.account_settings_action_bar, null);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(mActionBarView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        customActionBar(inflater);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
