/*
 * Stand-in for the maker's system API miui.cloud.finddevice.FindDeviceInfo (not served): the
 * find-device state of this phone.
 */
package miui.cloud.finddevice;

public class FindDeviceInfo {
    public boolean isOpen;
    public boolean isLocked;
    /** Whether the lock is a debt lock (set by the seller for an unpaid device). */
    public boolean isDebtLocked;
    public String sessionUserId;
    public String displayId;
    public String phone;
    public String email;
}
