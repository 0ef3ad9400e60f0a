/*
 * Mutable set of four flags that describe what a logout should also do: wipe cloud data, wipe
 * synced data, wipe health data, and turn off FD. Every flag starts false. setWipeCloudAndSyncData
 * sets the first two in one call.
 */
package com.xiaomi.account.data;

public class LogoutParamInfo {
    private boolean wipeCloudData;
    private boolean wipeSyncedData;
    private boolean wipeHealthData;
    private boolean needTurnOffFD;

    public void setWipeCloudAndSyncData(boolean cloudData, boolean syncedData) {
        wipeCloudData = cloudData;
        wipeSyncedData = syncedData;
    }

    public boolean isWipeCloudData() {
        return wipeCloudData;
    }

    public void setWipeCloudData(boolean cloudData) {
        wipeCloudData = cloudData;
    }

    public boolean isWipeSyncedData() {
        return wipeSyncedData;
    }

    public void setWipeSyncedData(boolean syncedData) {
        wipeSyncedData = syncedData;
    }

    public boolean isWipeHealthData() {
        return wipeHealthData;
    }

    public void setWipeHealthData(boolean wipeHealthData) {
        this.wipeHealthData = wipeHealthData;
    }

    public boolean isNeedTurnOffFD() {
        return needTurnOffFD;
    }

    public void setNeedTurnOffFD(boolean needTurnOffFD) {
        this.needTurnOffFD = needTurnOffFD;
    }

    /**
     * Returns every flag to its false default, the same state as a new instance, so one object can
     * be reused.
     */
    public void clear() {
        wipeCloudData = false;
        wipeSyncedData = false;
        wipeHealthData = false;
        needTurnOffFD = false;
    }
}
