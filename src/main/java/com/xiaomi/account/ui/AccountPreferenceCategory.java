package com.xiaomi.account.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.PreferenceCategory;

/**
 * A titled group of rows on the account pages.
 */
public class AccountPreferenceCategory extends PreferenceCategory {
    public AccountPreferenceCategory(Context context) {
        super(context);
    }

    public AccountPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
