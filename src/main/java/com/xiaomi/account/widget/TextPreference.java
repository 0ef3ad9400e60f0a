/*
 * A preference that uses the preference_text layout with no background and writes its title into
 * the android.R.id.text1 view.
 */
package com.xiaomi.account.widget;

import android.content.Context;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.account.R;

public class TextPreference extends Preference {
    public TextPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(R.layout.preference_text);
    }

    public TextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_text);
    }

    public TextPreference(Context context) {
        this(context, null);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Clears the row background on every bind.
        view.setBackground(null);
        TextView title = (TextView) view.findViewById(android.R.id.text1);
        CharSequence titleText = getTitle();
        // An empty title or a layout without text1 leaves the view's text unchanged.
        if (title != null && !TextUtils.isEmpty(titleText)) {
            title.setText(titleText);
        }
    }
}
