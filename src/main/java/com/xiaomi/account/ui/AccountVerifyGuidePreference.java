package com.xiaomi.account.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

/**
 * The security page's row that guides the user to verify the account; its content is the guide's
 * text.
 */
public class AccountVerifyGuidePreference extends Preference {
    public AccountVerifyGuidePreference(Context context) {
        super(context);
    }

    public AccountVerifyGuidePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContent(CharSequence content) {
        setSummary(content);
    }
}
