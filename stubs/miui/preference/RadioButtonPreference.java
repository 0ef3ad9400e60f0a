/*
 * Stand-in for the maker's system API miui.preference.RadioButtonPreference (not served): a
 * platform check-box preference that, inside a RadioButtonPreferenceCategory, is one choice of
 * several: clicking it checks it and unchecks the others.
 */
package miui.preference;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceGroup;
import android.util.AttributeSet;

public class RadioButtonPreference extends CheckBoxPreference {
    public RadioButtonPreference(Context context) {
        super(context);
    }

    public RadioButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {
        PreferenceGroup parent = getParent();
        if (parent instanceof RadioButtonPreferenceCategory) {
            ((RadioButtonPreferenceCategory) parent).setCheckedPreference(this);
        } else if (!isChecked()) {
            super.onClick();
        }
    }
}
