package com.xiaomi.account.data;

import java.util.ArrayList;

/**
 * What one screen hands to the next within the process: the locked devices picked on the
 * account-protection screen for the list screen, and whether Find Device has just verified the
 * user.
 */
public final class SetupData {
    private static ArrayList<LockedDeviceInfo> selectedLockedDeviceInfos;
    private static boolean userVerified;

    private SetupData() {
    }

    public static synchronized ArrayList<LockedDeviceInfo> getSelectedLockedDeviceInfos() {
        return selectedLockedDeviceInfos;
    }

    public static synchronized void setSelectedLockedDeviceInfos(ArrayList<LockedDeviceInfo> infos) {
        selectedLockedDeviceInfos = infos;
    }

    public static synchronized void setUserVerified(boolean verified) {
        userVerified = verified;
    }
}
