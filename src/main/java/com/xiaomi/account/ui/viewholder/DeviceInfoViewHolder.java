/*
 * Row holder for one device: it shows the device bitmap or a placeholder, the device name, and a
 * status line chosen from the warning flag and the description.
 */
package com.xiaomi.account.ui.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.xiaomi.account.DrawableRes;
import com.xiaomi.account.IdRes;
import com.xiaomi.account.StringIds;
import com.xiaomi.account.data.DeviceInfo;

import app.recycler.ViewHolderFactory;

import model.DeviceListItem;

public class DeviceInfoViewHolder extends AbstractViewHolder {

    private ImageView iconView;
    private TextView nameView;
    private TextView statusView;
    private ImageView alertIconView;

    public DeviceInfoViewHolder(@NonNull View itemView) {
        super(itemView);
        iconView = itemView.findViewById(IdRes.device_item_icon);
        nameView = itemView.findViewById(IdRes.device_item_name);
        statusView = itemView.findViewById(IdRes.device_item_status);
        alertIconView = itemView.findViewById(IdRes.device_item_alert_icon);
    }

    @Override
    public void bind(ViewHolderFactory item, int position) {
        DeviceListItem deviceItem = (DeviceListItem) item;
        // A null icon falls back to the placeholder drawable, so a reused row does not keep the
        // previous device's bitmap.
        if (deviceItem.getIcon() == null) {
            iconView.setImageResource(DrawableRes.ic_device_placeholder);
        } else {
            iconView.setImageBitmap(deviceItem.getIcon());
        }
        nameView.setText(deviceItem.deviceInfo.name);
        // The alert icon is hidden first because holders are reused; only the warning branch shows
        // it again.
        alertIconView.setVisibility(View.GONE);
        DeviceInfo deviceInfo = deviceItem.deviceInfo;
        // A warning takes precedence over the description; with no warning and a null or empty
        // description the status reads "--".
        if (deviceInfo.warning) {
            statusView.setText(StringIds.device_warning);
            alertIconView.setVisibility(View.VISIBLE);
            alertIconView.setImageResource(DrawableRes.ic_device_warning);
        } else if (!TextUtils.isEmpty(deviceInfo.description)) {
            statusView.setText(deviceItem.deviceInfo.description);
        } else {
            statusView.setText("--");
        }
    }
}
