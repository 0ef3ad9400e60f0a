/*
 * Contract for a helper that adds rows to a PreferenceScreen, fills them from an ItemInfo and
 * forwards their clicks to an ItemListener.
 */
package com.xiaomi.account.ui;

import androidx.preference.PreferenceScreen;

public interface AccountPreferenceBinder {

    void setClickListener(FontScalePreferenceHelper.ItemListener listener);

    void bindData(FontScalePreferenceHelper.ItemInfo itemInfo);

    void createPreferences(PreferenceScreen screen);

    int getPreferenceCount();
}
