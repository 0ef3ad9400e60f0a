/*
 * Renders one preference row with a large cloud-service card and two small cards (family and
 * find-device), fills them from a ServiceInfo snapshot, and routes card taps to a
 * CardClickListener. setServiceInfo stores the snapshot and calls notifyChanged so the row is
 * bound again. onBindViewHolder then sets the fixed icons and titles on every bind, and copies
 * ServiceInfo fields only when a snapshot exists. Click listeners are attached during bind, and
 * only if a CardClickListener is already set, so setCardClickListener needs to come before the
 * bind it should affect. The find-device card is shown or removed depending on
 * FindDeviceJumpHelper.isFindDeviceAvailable().
 */
package com.xiaomi.account.ui;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.xiaomi.account.R;
import com.xiaomi.passport.widget.ServiceBigCardView;
import com.xiaomi.passport.widget.ServiceSmallCardView;

import miuix.animation.Folme;
import miuix.preference.n_2;

import account.cloud.FindDeviceJumpHelper;

public class ServiceInfoPreference extends Preference implements View.OnClickListener, n_2 {
    private Context hostContext;
    private ServiceInfo serviceInfo;
    private CardClickListener cardListener;

    public ServiceInfoPreference(Context context) {
        super(context);
        initView(context);
    }

    public ServiceInfoPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Shared by both constructors. The row itself is unselectable, so taps are handled by the
     * individual cards rather than by the preference.
     */
    private void initView(Context context) {
        hostContext = context;
        setLayoutResource(R.layout.preference_service_info);
        setSelectable(false);
    }

    public void setServiceInfo(ServiceInfo info) {
        serviceInfo = info;
        // notifyChanged makes the row rebind, and the new values reach the card views only through
        // that rebind.
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Disables the row's root view; touch feedback and click handling are attached to each
        // card below instead.
        holder.itemView.setEnabled(false);
        ServiceBigCardView cloudServiceCard = holder.itemView.findViewById(R.id.cloud_service_card);
        Folme.useAt(cloudServiceCard).touch().setTintMode(-1).handleTouchOf(cloudServiceCard);
        cloudServiceCard.setIcons(R.drawable.icon_account_cloud_service_big,
                R.drawable.icon_account_cloud_service);
        cloudServiceCard.setTitles(R.string.xiaomi_cloud_service,
                R.string.cloud_service);
        // Without a snapshot the card gets only its static icons and titles, and its state,
        // percent and space text stay as the view already had them.
        if (serviceInfo != null) {
            cloudServiceCard.setServiceState(serviceInfo.serviceState);
            cloudServiceCard.setDisableSummary(hostContext.getString(R.string.cloud_service_cloud_open));
            cloudServiceCard.setPercent(serviceInfo.percent);
            cloudServiceCard.setEnableStateDesc(serviceInfo.enableStateDesc);
            cloudServiceCard.setEnableSpace(serviceInfo.enableSpace);
        }

        ServiceSmallCardView familyServiceCard = holder.itemView.findViewById(R.id.family_service_card);
        Folme.useAt(familyServiceCard).touch().setTintMode(-1).handleTouchOf(familyServiceCard);
        familyServiceCard.setIcon(R.drawable.icon_account_family_service);
        familyServiceCard.setTitle(hostContext.getString(R.string.family_service));
        if (serviceInfo != null) {
            familyServiceCard.setSummary(serviceInfo.familySummary);
        }

        ServiceSmallCardView findDeviceServiceCard = holder.itemView.findViewById(R.id.find_device_service_card);
        // VISIBLE is set explicitly in the available branch because a recycled row view may still
        // be GONE from an earlier bind; GONE removes the card from the layout entirely.
        if (FindDeviceJumpHelper.isFindDeviceAvailable()) {
            findDeviceServiceCard.setVisibility(View.VISIBLE);
            Folme.useAt(findDeviceServiceCard).touch().setTintMode(-1).handleTouchOf(findDeviceServiceCard);
            findDeviceServiceCard.setIcon(R.drawable.icon_account_find_device);
            findDeviceServiceCard.setTitle(hostContext.getString(R.string.find_equipment));
            if (serviceInfo != null) {
                findDeviceServiceCard.setSummary(serviceInfo.findDeviceSummary);
            }
        } else {
            findDeviceServiceCard.setVisibility(View.GONE);
        }

        // setCardClickListener does not call notifyChanged, so a listener set after the row is
        // bound is not wired until the next rebind. This check also keeps onClick from ever
        // running against a null listener.
        if (cardListener != null) {
            cloudServiceCard.setOnClickListener(this);
            familyServiceCard.setOnClickListener(this);
            findDeviceServiceCard.setOnClickListener(this);
        }
    }

    /**
     * Dispatches by view id and passes the current snapshot, which is null if setServiceInfo was
     * never called.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cloud_service_card) {
            cardListener.onCloudServiceClick(serviceInfo);
        }
        if (v.getId() == R.id.family_service_card) {
            cardListener.onFamilyServiceClick(serviceInfo);
        }
        if (v.getId() == R.id.find_device_service_card) {
            cardListener.onFindDeviceClick(serviceInfo);
        }
    }

    public void setCardClickListener(CardClickListener listener) {
        cardListener = listener;
    }

    @Override
    public boolean a() {
        return false;
    }

    @Override
    public boolean c() {
        return false;
    }

    /**
     * Each method receives the ServiceInfo held by the preference at the moment of the click.
     */
    public interface CardClickListener {
        void onCloudServiceClick(ServiceInfo info);

        void onFamilyServiceClick(ServiceInfo info);

        void onFindDeviceClick(ServiceInfo info);
    }

    /**
     * Plain mutable holder that is read only during bind; changing its fields after setServiceInfo
     * shows on screen only after another notifyChanged.
     */
    public static class ServiceInfo {
        public int iconRes;
        public int titleRes;
        public String title;
        public boolean serviceState = false;
        public float percent;
        public SpannableString enableStateDesc, enableSpace;

        public boolean familyEnabled = false;
        public String familySummary;

        public boolean findDeviceEnabled = false;
        public String findDeviceSummary;
    }

}
