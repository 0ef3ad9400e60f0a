package device;

import android.text.TextUtils;

/**
 * A nearby device that an invite can be sent to, as the invite list shows it: its id, name and
 * type, and where its invite stands (status: 0 none, 1 waiting for the reply, 2 sent, 3 and up
 * answered).
 */
public class InviteDeviceInfo {
    public String deviceId;
    public String deviceName;
    public int deviceType;
    public int status;

    /** Takes the name and type of the same device found again; true when either changed. */
    public boolean updateFrom(InviteDeviceInfo other) {
        if (other == null || (TextUtils.equals(deviceName, other.deviceName) && deviceType == other.deviceType)) {
            return false;
        }
        deviceName = other.deviceName;
        deviceType = other.deviceType;
        return true;
    }
}
