package account.deviceid;

import android.content.Context;
import android.text.TextUtils;

import utils.DeviceIdUtils;

/**
 * The udevid: one id per device and user, the short SHA1 of the device's fid and the user id, so
 * that the same user on the same device always gets the same id.
 */
public abstract class DeviceIdHelper {

    public static String getUDevId(Context context, String userId) throws DeviceIdUtils.DeviceIdException {
        if (TextUtils.isEmpty(userId)) {
            throw new DeviceIdUtils.DeviceIdException("empty user id");
        }
        String fid = DeviceIdUtils.getInstance().getFid();
        if (TextUtils.isEmpty(fid)) {
            throw new DeviceIdUtils.DeviceIdException("empty fid");
        }
        return ShortSha1Digest.shortSha1(fid + "_" + userId);
    }
}
