/*
 * Describes how one cloud status is displayed: the status number, its text, whether to show it at
 * all and on this device model, a storage usage threshold, reminder flags and interval, and a
 * dark-text flag. Instances come from the Builder when config text is parsed, or from the full
 * constructor for defaults. After construction only setDesc can change a field, and only for
 * status 5.
 */
package com.xiaomi.account.config.cloudservice;

public class CloudServiceStatusConfigInfo {

    private int status;
    private String desc;
    private boolean isNeedShow;
    private boolean isModelShow;
    private double storageUsageRate;
    private boolean isShowReminder;
    private boolean isDescDark;
    private int reminderIntervalTime;

    /**
     * Builder fields left unset keep Java defaults (null text, false flags, zero numbers), and the
     * status is fixed when the builder is made.
     */
    public static class Builder {

        private final int status;
        private String desc;
        private boolean isNeedShow;
        private boolean isModelShow;
        private double storageUsageRate;
        private boolean isShowReminder;
        private boolean isDescDark;
        private int reminderIntervalTime;

        public Builder(int status) {
            this.status = status;
        }

        public Builder setDesc(String desc) {
            this.desc = desc;
            return this;
        }

        public Builder setNeedShow(boolean needShow) {
            this.isNeedShow = needShow;
            return this;
        }

        public Builder setIsModelShow(boolean modelShow) {
            this.isModelShow = modelShow;
            return this;
        }

        public Builder setStorageUsageRate(double storageUsageRate) {
            this.storageUsageRate = storageUsageRate;
            return this;
        }

        public Builder setShowReminder(boolean showReminder) {
            this.isShowReminder = showReminder;
            return this;
        }

        public Builder setDescDark(boolean descDark) {
            this.isDescDark = descDark;
            return this;
        }

        public Builder setReminderIntervalTime(int reminderIntervalTime) {
            this.reminderIntervalTime = reminderIntervalTime;
            return this;
        }

        /**
         * Each create call builds a new instance from the builder's current values, so one builder
         * can produce several equal objects.
         */
        public CloudServiceStatusConfigInfo create() {
            CloudServiceStatusConfigInfo cloudServiceStatusConfigInfo =
                    new CloudServiceStatusConfigInfo(status);
            cloudServiceStatusConfigInfo.desc = this.desc;
            cloudServiceStatusConfigInfo.isNeedShow = this.isNeedShow;
            cloudServiceStatusConfigInfo.isModelShow = this.isModelShow;
            cloudServiceStatusConfigInfo.storageUsageRate = this.storageUsageRate;
            cloudServiceStatusConfigInfo.isShowReminder = this.isShowReminder;
            cloudServiceStatusConfigInfo.isDescDark = this.isDescDark;
            cloudServiceStatusConfigInfo.reminderIntervalTime = this.reminderIntervalTime;
            return cloudServiceStatusConfigInfo;
        }

    }

    /**
     * Used by the Builder. Every field except status keeps its default until create assigns it.
     */
    public CloudServiceStatusConfigInfo(int status) {
        this.status = status;
    }

    public CloudServiceStatusConfigInfo(int status, String desc, boolean isNeedShow,
                                        boolean isModelShow, double storageUsageRate,
                                        boolean isShowReminder, boolean isDescDark,
                                        int reminderIntervalTime) {
        this.status = status;
        this.desc = desc;
        this.isNeedShow = isNeedShow;
        this.isModelShow = isModelShow;
        this.storageUsageRate = storageUsageRate;
        this.isShowReminder = isShowReminder;
        this.isDescDark = isDescDark;
        this.reminderIntervalTime = reminderIntervalTime;
    }

    public int getStatus() {
        return status;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isNeedShow() {
        return isNeedShow;
    }

    /**
     * False when config text named this device model in un_show_model, or when the defaults turned
     * it off. The custom, cloud-not-open and backup-not-open checks then fail.
     */
    public boolean isModelShow() {
        return isModelShow;
    }

    /**
     * In QueryCloudStatusConfigTask only the custom status check reads this, as a strict lower
     * bound on used/total. It is NaN when config text omitted it.
     */
    public double getStorageUsageRate() {
        return storageUsageRate;
    }

    public boolean isShowReminder() {
        return isShowReminder;
    }

    public boolean isDescDark() {
        return isDescDark;
    }

    public int getReminderIntervalTime() {
        return reminderIntervalTime;
    }

    // Only the storage usage status (5) accepts a description set at runtime
    public void setDesc(String desc) {
        // This object is the one held in the shared config map, so the size label written here
        // stays in that map after the query.
        if (status == 5) {
            this.desc = desc;
        }
    }
}
