/*
 * Stand-in for the maker's system API miui.preference.RadioButtonPreferenceCategory (not served):
 * a platform PreferenceCategory whose RadioButtonPreferences are one choice: at most one is
 * checked.
 */
package miui.preference;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;

public class RadioButtonPreferenceCategory extends PreferenceCategory {
    public RadioButtonPreferenceCategory(Context context) {
        super(context);
    }

    public RadioButtonPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadioButtonPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Checks this one (a child of the category) and unchecks every other choice. */
    public void setCheckedPreference(Preference preference) {
        for (int i = 0; i < getPreferenceCount(); i++) {
            Preference child = getPreference(i);
            if (child instanceof RadioButtonPreference) {
                ((RadioButtonPreference) child).setChecked(child == preference);
            }
        }
    }

    /** The checked choice, or null when none is. */
    public Preference getCheckedPreference() {
        for (int i = 0; i < getPreferenceCount(); i++) {
            Preference child = getPreference(i);
            if (child instanceof RadioButtonPreference && ((RadioButtonPreference) child).isChecked()) {
                return child;
            }
        }
        return null;
    }
}
