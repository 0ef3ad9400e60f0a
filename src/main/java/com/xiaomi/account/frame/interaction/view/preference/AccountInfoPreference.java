/*
 * A settings-list row that picks its own layout resource when constructed and, on every bind,
 * copies the title, summary and icon fields into the matching text and image views of the row.
 */
package com.xiaomi.account.frame.interaction.view.preference;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.xiaomi.account.IdRes;
import com.xiaomi.account.LayoutRes;

public class AccountInfoPreference extends Preference {
    private String title;
    private String summary;
    private Drawable icon;

    public AccountInfoPreference(Context context) {
        this(context, null);
    }

    /**
     * Both constructors end here, so the layout is chosen once, before the row is ever bound.
     */
    public AccountInfoPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupPreference();
    }

    private void setupPreference() {
        //设置布局
        G0(LayoutRes.account_info_preference);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // The superclass bind runs first, and the three views are looked up by id on each bind, so
        // a recycled row shows this object's current field values.
        super.onBindViewHolder(holder);
        ((TextView) holder.itemView.findViewById(IdRes.account_info_title)).setText(title);
        ((TextView) holder.itemView.findViewById(IdRes.account_info_summary)).setText(summary);
        ((ImageView) holder.itemView.findViewById(IdRes.account_info_icon)).setImageDrawable(icon);
    }
}
