/*
 * Holds one cloud-status entry keyed by an int status code, with its description text, display
 * flags, storage usage rate and reminder interval. An entry can be made in one step with the full
 * constructor, or through Builder, which starts from the code-only constructor and then copies
 * every other field across in build(). The status code is the only value read back through a
 * getter here, and callers use it as the map key.
 */
package app.cloud.status;

public class CloudStatus {
    private String description;
    private boolean showModel;
    private boolean needShow;
    private double storageUsageRate;
    private boolean showReminder;
    private boolean descDark;
    private int reminderInterval;
    private int status;

    public CloudStatus(int status, String description, boolean needShow, boolean showModel, double usageRate, boolean reminder, boolean descDark, int interval) {
        this.status = status;
        this.description = description;
        this.needShow = needShow;
        this.showModel = showModel;
        this.storageUsageRate = usageRate;
        this.showReminder = reminder;
        this.descDark = descDark;
        this.reminderInterval = interval;
    }

    /**
     * Leaves every other field at its Java default: null description, false flags, 0.0 usage rate
     * and 0 interval.
     */
    public CloudStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return this.status;
    }

    public static class Builder {
        private String description;
        private boolean showModel;
        private boolean needShow;
        private double storageUsageRate;
        private boolean showReminder;
        private boolean descDark;
        private int reminderInterval;
        /**
         * The status code is fixed when the builder is created. Any field whose setter is never
         * called reaches the built object as null, false or 0.
         */
        private final int status;

        public Builder(int status) {
            this.status = status;
        }

        /**
         * Each call makes a new, separate instance. Calling a setter after build() changes only
         * later builds, not objects already returned.
         */
        public CloudStatus build() {
            CloudStatus cloudStatus = new CloudStatus(this.status);
            cloudStatus.description = this.description;
            cloudStatus.needShow = this.needShow;
            cloudStatus.showModel = this.showModel;
            cloudStatus.storageUsageRate = this.storageUsageRate;
            cloudStatus.showReminder = this.showReminder;
            cloudStatus.descDark = this.descDark;
            cloudStatus.reminderInterval = this.reminderInterval;
            return cloudStatus;
        }

        /**
         * Each setter returns the same builder, so calls can be chained before build().
         */
        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setDescDark(boolean descDark) {
            this.descDark = descDark;
            return this;
        }

        public Builder setShowModel(boolean showModel) {
            this.showModel = showModel;
            return this;
        }

        public Builder setNeedShow(boolean needShow) {
            this.needShow = needShow;
            return this;
        }

        public Builder setReminderInterval(int interval) {
            this.reminderInterval = interval;
            return this;
        }

        public Builder setShowReminder(boolean showReminder) {
            this.showReminder = showReminder;
            return this;
        }

        public Builder setStorageUsageRate(double usageRate) {
            this.storageUsageRate = usageRate;
            return this;
        }
    }
}
