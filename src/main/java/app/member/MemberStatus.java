/*
 * Holds one member status: its code, display text, whether to show it and a reminder, and the
 * reminder and expiry numbers. Instances come either from the seven-argument constructor or from
 * the Builder. The Builder starts from the code-only constructor and copies its fields across.
 * Only the code can be read, through a getter.
 */
package app.member;

public class MemberStatus {
    private int expired;
    private int expiredInterval;
    private String description;
    private int status;
    private boolean showReminder;
    private boolean needShow;
    private int reminderInterval;

    /**
     * Fields left unset keep Java defaults: a null description, false flags and zero numbers,
     * including expired, which parse instead sets to -1 when it is absent.
     */
    public static class Builder {
        private int expired;
        private final int status;
        private String description;
        private int expiredInterval;
        private boolean showReminder;
        private boolean needShow;
        private int reminderInterval;

        public Builder(int status2) {
            status = status2;
        }

        /**
         * Copies the builder's current values into a new object, so setter calls after build leave
         * it unchanged.
         */
        public MemberStatus build() {
            MemberStatus memberStatus = new MemberStatus(status);
            memberStatus.description = description;
            memberStatus.needShow = needShow;
            memberStatus.showReminder = showReminder;
            memberStatus.reminderInterval = reminderInterval;
            memberStatus.expired = expired;
            memberStatus.expiredInterval = expiredInterval;
            return memberStatus;
        }

        public Builder setDescription(String description2) {
            description = description2;
            return this;
        }

        public Builder setExpiredInterval(int expiredInterval2) {
            expiredInterval = expiredInterval2;
            return this;
        }

        public Builder setExpired(int expired2) {
            expired = expired2;
            return this;
        }

        public Builder setNeedShow(boolean needShow2) {
            needShow = needShow2;
            return this;
        }

        public Builder setReminderInterval(int reminderInterval2) {
            reminderInterval = reminderInterval2;
            return this;
        }

        public Builder setShowReminder(boolean showReminder2) {
            showReminder = showReminder2;
            return this;
        }
    }

    /**
     * Argument order matters: new MemberStatus(2, d, true, true, 7, -1, 0) means needShow and
     * showReminder are true, reminderInterval is 7, expired is -1 and expiredInterval is 0.
     */
    public MemberStatus(int status2, String description2,
                        boolean needShow2, boolean showReminder2,
                        int reminderInterval2,
                        int expired2, int expiredInterval2) {
        status = status2;
        description = description2;
        needShow = needShow2;
        showReminder = showReminder2;
        reminderInterval = reminderInterval2;
        expired = expired2;
        expiredInterval = expiredInterval2;
    }

    public MemberStatus(int status2) {
        status = status2;
    }

    public int getStatus() {
        return status;
    }
}
