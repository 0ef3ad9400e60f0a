/*
 * Wraps a DeviceInfo as a list-item model with an optional bitmap that can be attached later. The
 * image is null until setDeviceImage is called, and getItemType always reports type 0.
 */
package com.xiaomi.account.data;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.xiaomi.account.ui.model.BaseListItemModel;

public class ImageDeviceInfo extends BaseListItemModel {
    public final DeviceInfo deviceInfo;
    @Nullable
    private Bitmap nullableDeviceImage;

    public ImageDeviceInfo(DeviceInfo info) {
        deviceInfo = info;
    }

    public void setDeviceImage(@Nullable Bitmap deviceImage) {
        this.nullableDeviceImage = deviceImage;
    }

    @Nullable
    public Bitmap getDeviceImage() {
        return nullableDeviceImage;
    }

    @Override
    public int getItemType() {
        return 0;
    }
}
