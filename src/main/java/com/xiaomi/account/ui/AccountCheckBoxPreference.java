package com.xiaomi.account.ui;

import android.content.Context;
import android.util.AttributeSet;

import miuix.preference.CheckBoxPreference;

/**
 * A switch row of the security page (two-step verification, fingerprint).
 */
public class AccountCheckBoxPreference extends CheckBoxPreference {
    public AccountCheckBoxPreference(Context context) {
        super(context);
    }

    public AccountCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
