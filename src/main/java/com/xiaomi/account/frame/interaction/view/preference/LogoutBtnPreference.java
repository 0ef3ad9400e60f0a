/*
 * A category-type settings row whose layout holds a logout button; the listener stored through
 * setClickListener is attached to that button when the row is bound.
 */
package com.xiaomi.account.frame.interaction.view.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

import com.xiaomi.account.IdRes;
import com.xiaomi.account.LayoutRes;

public class LogoutBtnPreference extends PreferenceCategory {
    private View.OnClickListener clickListener;

    public LogoutBtnPreference(Context context) {
        this(context, null);
    }

    public LogoutBtnPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupButton();
    }

    private void setupButton() {
        //设置布局
        G0(LayoutRes.logout_btn_preference);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View logoutBtn = holder.itemView.findViewById(IdRes.logout_btn);
        // A listener is attached only if the button has none yet, so once one is set, a later bind
        // with a different stored listener does not replace it on that view.
        if (!logoutBtn.hasOnClickListeners()) {
            logoutBtn.setOnClickListener(clickListener);
        }
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
