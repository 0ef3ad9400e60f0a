/*
 * Stand-in for the maker's system API miui.cloud.finddevice.FindDeviceInfoWithLockMessage (not
 * served).
 */
package miui.cloud.finddevice;

public class FindDeviceInfoWithLockMessage {
    public FindDeviceInfo findDeviceInfo;
    public LockMessage lockMessage;
}
