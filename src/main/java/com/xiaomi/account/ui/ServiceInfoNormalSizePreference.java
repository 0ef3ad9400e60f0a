/*
 * A single preference row that shows three service cards from one layout, a large card and two
 * small ones, filled from the ItemInfo passed to bindData. bindData stores the info and calls
 * notifyChanged, which leads to onBindViewHolder. That method sets each card's icons, titles and
 * info fields, and shows the third card only when FindDeviceJumpHelper reports find-device
 * availability. stupidClickSign then attaches this object as the click handler, and onClick
 * forwards each card's click to a different ItemListener method together with the stored info.
 */
package com.xiaomi.account.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;
import androidx.preference.PreferenceViewHolder;

import com.xiaomi.account.DrawableRes;
import com.xiaomi.account.IdRes;
import com.xiaomi.account.LayoutRes;
import com.xiaomi.account.StringIds;
import com.xiaomi.account.ui.FontScalePreferenceHelper.ItemInfo;
import com.xiaomi.account.ui.FontScalePreferenceHelper.ItemListener;
import com.xiaomi.passport.widget.ServiceBigCardView;
import com.xiaomi.passport.widget.ServiceSmallCardView;

import account.cloud.FindDeviceJumpHelper;
import account.cloud.DeviceUtils;

import miuix.animation.Folme;

public class ServiceInfoNormalSizePreference extends Preference
        implements AccountPreferenceBinder, View.OnClickListener, miuix.preference.p_2 {
    private Context context;
    private ItemInfo cardInfo;
    private ItemListener clickListener;

    public ServiceInfoNormalSizePreference(Context context) {
        super(context);
        initialize(context);
    }

    public ServiceInfoNormalSizePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    /**
     * Keeps the context for string lookups during binding and makes the row itself unselectable,
     * so only the cards inside react.
     */
    private void initialize(Context context) {
        this.context = context;
        setLayoutResource(LayoutRes.service_card_layout);
        setSelectable(false);
    }

    @Override
    public void setClickListener(ItemListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public boolean isCheckable() {
        return false;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The row's own view is disabled for the same reason; the cards inside get their own touch
        // feedback and click handling.
        holder.itemView.setEnabled(false);
        ServiceBigCardView sb2 = (ServiceBigCardView) holder.itemView.findViewById(
                IdRes.view_find_my_device_service);
        Folme.useAt(sb2).touch()
                .setTintMode(-1)
                .handleTouchOf(sb2);
        sb2.setIcons(
                DrawableRes.xiaomi_service_info_normal_mode,
                DrawableRes.xiaomi_service_info_small_screen);
        sb2.setTitles(
                StringIds.find_my_device_service_disable_desc,
                StringIds.find_my_device_service_learn_more);
        // Without bound info the cards show only their fixed icons and titles. With it, selected,
        // scale, title and summary drive the large card, value drives the address list card and
        // hint drives the device card.
        if (cardInfo != null) {
            sb2.setServiceState(cardInfo.selected);
            sb2.setDisableSummary(context.getString(
                    StringIds.find_my_device_service_close));
            sb2.setPercent(cardInfo.scale);
            sb2.setEnableStateDesc(cardInfo.title);
            sb2.setEnableSpace(cardInfo.summary);
        }
        ServiceSmallCardView sscv0 = (ServiceSmallCardView) holder.itemView.findViewById(
                IdRes.view_address_list_service);
        Folme.useAt(sscv0).touch()
                .setTintMode(-1)
                .handleTouchOf(sscv0);
        sscv0.setIcon(DrawableRes.xiaomi_service_address_list_backup);
        sscv0.setTitle(context.getString(
                StringIds.address_list_service_name));
        if (cardInfo != null) {
            sscv0.setSummary(cardInfo.value);
        }
        ServiceSmallCardView sscv1 = (ServiceSmallCardView) holder.itemView.findViewById(
                IdRes.view_device_state);
        if (FindDeviceJumpHelper.isFindDeviceAvailable()) {
            sscv1.setVisibility(View.VISIBLE);
            Folme.useAt(sscv1).touch()
                    .setTintMode(-1)
                    .handleTouchOf(sscv1);
            // A code of 3 or more from DeviceUtils selects the newer device-management icon.
            sscv1.setIcon(DeviceUtils.getHyperOSCode() >= 3 ?
                    DrawableRes.xiaomi_service_manage_device_new
                    : DrawableRes.xiaomi_service_manage_device);
            sscv1.setTitle(context.getString(
                    StringIds.device_list_title));
            if (cardInfo != null) {
                sscv1.setSummary(cardInfo.hint);
            }
        } else {
            sscv1.setVisibility(View.GONE);
        }
        stupidClickSign(holder.itemView);
    }

    private void stupidClickSign(View item) {
        ServiceBigCardView serviceBigCardView = item.findViewById(
                IdRes.view_find_my_device_service
        );
        ServiceSmallCardView addressList = item.findViewById(
                IdRes.view_address_list_service
        );
        ServiceSmallCardView deviceList = item.findViewById(
                IdRes.view_device_state
        );
        // Click handlers are attached only if a listener was set before this bind.
        // setClickListener does not rebind, so a listener set later takes effect at the next bind.
        if (clickListener != null) {
            serviceBigCardView.setOnClickListener(this);
            addressList.setOnClickListener(this);
            deviceList.setOnClickListener(this);
        }
    }

    @Override
    public void bindData(ItemInfo info) {
        cardInfo = info;
        notifyChanged();
    }

    @Override
    public boolean isDisplayOnly() {
        return false;
    }

    @Override
    public void createPreferences(PreferenceScreen itemHost) {
        // Adds only this preference to the screen, matching the count of 1 that getPreferenceCount
        // reports.
        itemHost.addPreference(this);
    }

    @Override
    public int getPreferenceCount() {
        return 1;
    }

    @Override
    public void onClick(View v) {
        // Routes by view id: the large card goes to onItemUpdated, the address list card to
        // onItemClicked and the device card to onItemRemoved. Each receives the current cardInfo,
        // which is null if bindData was never called.
        if (v.getId() == IdRes.view_find_my_device_service) {
            clickListener.onItemUpdated(cardInfo);
        }
        if (v.getId() == IdRes.view_address_list_service) {
            clickListener.onItemClicked(cardInfo);
        }
        if (v.getId() == IdRes.view_device_state) {
            clickListener.onItemRemoved(cardInfo);
        }
    }
}
