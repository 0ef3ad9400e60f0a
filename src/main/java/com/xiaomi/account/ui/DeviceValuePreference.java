/*
 * Preference row that, after the standard binding, takes the text view with id v_2.t and sets its
 * text again from getText, with right-to-left detection and no compound drawables.
 */
package com.xiaomi.account.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import miuix.preference.TextPreference;
import miuix.preference.v_2;

public class DeviceValuePreference extends TextPreference {
    public DeviceValuePreference(Context context) {
        super(context);
    }

    public DeviceValuePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceValuePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DeviceValuePreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        TextView textView = (TextView) holder.itemView.findViewById(v_2.t);
        // Layouts without that view keep the binding the superclass made.
        if (textView != null) {
            // TEXT_DIRECTION_ANY_RTL lays the text out right to left if it contains any strong
            // right-to-left character.
            textView.setTextDirection(TextView.TEXT_DIRECTION_ANY_RTL);
            textView.setText(getText());
            textView.setCompoundDrawables(null, null, null, null);
        }
    }
}
