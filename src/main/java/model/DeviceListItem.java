package model;

import android.graphics.Bitmap;

import com.xiaomi.account.data.DeviceInfo;

import app.recycler.ViewHolderFactory;

/** A device row of the bound-device list: the device and its icon, once loaded. */
public class DeviceListItem extends ViewHolderFactory {
    public final DeviceInfo deviceInfo;
    private Bitmap icon;

    public DeviceListItem(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setBitmap(Bitmap bitmap) {
        icon = bitmap;
    }

    public Bitmap getIcon() {
        return icon;
    }

    @Override
    public int getViewType() {
        return 0;
    }
}
