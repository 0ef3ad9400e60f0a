/*
 * A settings row that shows one large and two small service cards and passes taps on them to an
 * optional callback. Construction stores the context and picks the layout. Each bind fills the
 * icons and titles from fixed resources and registers this object as the click listener of all
 * three cards. onClick then matches the tapped view's id to one callback method.
 */
package com.xiaomi.account.frame.interaction.view.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.xiaomi.account.frame.interaction.view.componets.ServiceBigCard;
import com.xiaomi.account.frame.interaction.view.componets.ServiceSmallCard;
import com.xiaomi.account.DrawableRes;
import com.xiaomi.account.IdRes;
import com.xiaomi.account.LayoutRes;
import com.xiaomi.account.StringIds;

public class ServiceInfoPreference extends Preference implements View.OnClickListener {
    /**
     * Kept so the small cards' title strings can be resolved during bind.
     */
    private Context context;

    public ServiceInfoPreference(Context context) {
        this(context, null);
    }

    public ServiceInfoPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupPreference(context);
    }

    private void setupPreference(Context context) {
        this.context = context;
        //设置布局
        G0(LayoutRes.service_info_preference);
        L0(false);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Only the row container is disabled here; the three cards are not touched by this call
        // and get their own click listeners below.
        holder.itemView.setEnabled(false);
        ServiceBigCard serviceBigCard = (ServiceBigCard) holder.itemView.findViewById(IdRes.service_big_card);
        serviceBigCard.setIcons(DrawableRes.service_big_card_icon,DrawableRes.service_big_card_icon);
        serviceBigCard.setTexts(StringIds.service_big_card_title,StringIds.service_big_card_summary);
        ServiceSmallCard smallCard1 = (ServiceSmallCard) holder.itemView.findViewById(IdRes.service_small_card_first);
        smallCard1.setIcon(DrawableRes.service_small_card_first_icon);
        smallCard1.setTitle(context.getString(StringIds.service_small_card_first_title));
        ServiceSmallCard smallCard2 = (ServiceSmallCard) holder.itemView.findViewById(IdRes.service_small_card_second);
        // The second card is set visible on every bind, so it shows even if the layout starts it
        // hidden.
        smallCard2.setVisibility(View.VISIBLE);
        smallCard2.setIcon(DrawableRes.service_small_card_second_icon);
        smallCard2.setTitle(context.getString(StringIds.service_small_card_second_title));
        serviceBigCard.setOnClickListener(this);
        smallCard1.setOnClickListener(this);
        smallCard2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no listener registered, taps are ignored.
        if (listener == null) {
            return;
        }
        if (v.getId() == IdRes.service_big_card) {
            // Every callback receives null as its item; only the id of the tapped card decides
            // which method is called.
            listener.onBigCardClick(null);
        }
        if (v.getId() == IdRes.service_small_card_first) {
            listener.onFirstCardClick(null);
        }
        if (v.getId() == IdRes.service_small_card_second) {
            listener.onSecondCardClick(null);
        }
    }

    private OnServiceCardClickListener listener;

    public interface OnServiceCardClickListener {
        void onBigCardClick(ServiceInfoItem item);
        void onSecondCardClick(ServiceInfoItem item);
        void onFirstCardClick(ServiceInfoItem item);
    }

    public static abstract class ServiceInfoItem {}
}
