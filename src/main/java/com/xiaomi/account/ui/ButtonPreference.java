package com.xiaomi.account.ui;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * A row that is one button; a tap on it is the row's click.
 */
public class ButtonPreference extends Preference {
    private int mTextResId;
    private int mTextColor;
    private boolean mHasTextColor;
    private int mBackgroundResId;

    public ButtonPreference(Context context) {
        super(context);
    }

    public ButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(int textResId) {
        mTextResId = textResId;
        notifyChanged();
    }

    public void setTextColor(int color) {
        mTextColor = color;
        mHasTextColor = true;
        notifyChanged();
    }

    public void setBackgroundResource(int backgroundResId) {
        mBackgroundResId = backgroundResId;
        notifyChanged();
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        Button button = new Button(getContext());
        // The list row takes the tap, so the preference's click listener runs.
        button.setClickable(false);
        button.setFocusable(false);
        return button;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        Button button = (Button) view;
        button.setText(mTextResId != 0 ? getContext().getText(mTextResId) : getTitle());
        if (mHasTextColor) {
            button.setTextColor(mTextColor);
        }
        if (mBackgroundResId != 0) {
            button.setBackgroundResource(mBackgroundResId);
        }
    }
}
