package com.xiaomi.account.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.preference.PreferenceViewHolder;

import miuix.preference.TextPreference;

/**
 * An account page row with a value at its end: a text, or an image such as the avatar, and a red
 * point while the row has news the user has not opened.
 */
public class AccountValuePreference extends TextPreference {
    private Drawable mValueIcon;
    private boolean mShowRedPoint;

    public AccountValuePreference(Context context) {
        super(context);
    }

    public AccountValuePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccountValuePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setValueText(CharSequence text) {
        setText(text);
    }

    public void setValueIcon(Drawable icon) {
        mValueIcon = icon;
        notifyChanged();
    }

    public void setShowRedPoint(boolean show) {
        if (mShowRedPoint != show) {
            mShowRedPoint = show;
            notifyChanged();
        }
    }

    public boolean isShowRedPoint() {
        return mShowRedPoint;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View frame = holder.itemView.findViewById(android.R.id.widget_frame);
        if (!(frame instanceof ViewGroup)) {
            return;
        }
        ViewGroup widgetFrame = (ViewGroup) frame;
        ImageView iconView = widgetFrame.findViewById(android.R.id.icon2);
        if (iconView == null) {
            iconView = new ImageView(getContext());
            iconView.setId(android.R.id.icon2);
            widgetFrame.addView(iconView);
        }
        iconView.setImageDrawable(mValueIcon);
        iconView.setVisibility(mValueIcon == null ? View.GONE : View.VISIBLE);
        // The red point is a bullet after the title.
        View titleView = holder.findViewById(android.R.id.title);
        if (titleView instanceof android.widget.TextView && getTitle() != null) {
            ((android.widget.TextView) titleView).setText(mShowRedPoint ? getTitle() + " \u25CF" : getTitle());
        }
    }
}
