package cloud;

import android.content.Context;
import android.graphics.Bitmap;

import com.xiaomi.account.data.DeviceInfo;
import com.xiaomi.account.utils.BitmapUtils;

/** The picture of a bound device: fetched and scaled for the lists, or the copy already saved. */
public final class DeviceIconHelper {
    private DeviceIconHelper() {
    }

    /** Fetches the device's picture (saving it for later), scaled to about the given size; null for none. */
    public static Bitmap loadIcon(Context context, DeviceInfo deviceInfo, int width, int height) {
        if (deviceInfo == null) {
            return null;
        }
        return BitmapUtils.getDeviceImageByModel(context, deviceInfo, width, height);
    }

    /** The device's picture as saved by an earlier fetch; null when there is none. */
    public static Bitmap getDeviceIcon(Context context, DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return null;
        }
        return BitmapUtils.getImageBitmap(context, deviceInfo);
    }
}
