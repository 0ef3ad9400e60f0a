/*
 * Binds a device item onto a list row: the constructor looks up the icon and the two text views
 * once, and fillData fills them for each bound item.
 */
package com.xiaomi.account.ui.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.account.R;
import com.xiaomi.account.data.ImageDeviceInfo;
import com.xiaomi.account.ui.model.BaseListItemModel;

public class DeviceListItemViewHolder extends BaseListItemViewHolder {
    private ImageView mIcon;
    private TextView mDeviceModel;
    private TextView mCurrentDevice;

    public DeviceListItemViewHolder(View itemView) {
        super(itemView);

        mIcon = itemView.findViewById(R.id.device_icon);
        mDeviceModel = itemView.findViewById(R.id.device_model);
        mCurrentDevice = itemView.findViewById(R.id.current_device);
    }

    @Override
    public void fillData(BaseListItemModel itemModel, int position) {
        // The model must be an ImageDeviceInfo; any other subclass fails this cast with
        // ClassCastException.
        ImageDeviceInfo imageDeviceInfo = (ImageDeviceInfo) itemModel;
        // A null bitmap falls back to the default device drawable, so a reused row never keeps the
        // previous item's image.
        if (imageDeviceInfo.getDeviceImage() == null) {
            mIcon.setImageResource(R.drawable.icon_default_device);
        } else {
            mIcon.setImageBitmap(imageDeviceInfo.getDeviceImage());
        }
        mDeviceModel.setText(imageDeviceInfo.deviceInfo.modelName);
        // GONE, not INVISIBLE, so the label takes no space for any device other than the current
        // one.
        mCurrentDevice.setVisibility(imageDeviceInfo.deviceInfo.isCurrentDevice? View.VISIBLE : View.GONE);
    }
}
