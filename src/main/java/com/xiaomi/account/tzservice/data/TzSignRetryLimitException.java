/*
 * Checked exception carrying an error code and a millisecond deadline. SecurityDeviceSignUtils
 * stores both, and checkCanSign rejects signing until server time passes the deadline.
 */
package com.xiaomi.account.tzservice.data;

public class TzSignRetryLimitException extends Exception {
    public final int errorCode;
    // ms
    public final long retryAfterWhen;

    public TzSignRetryLimitException(int errorCode, long retryAfterWhen, String detailMessage) {
        this(errorCode, retryAfterWhen, detailMessage, null);
    }

    public TzSignRetryLimitException(int errorCode, long retryAfterWhen, String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        this.errorCode = errorCode;
        this.retryAfterWhen = retryAfterWhen;
    }

    /**
     * Uses code 2 and a deadline 86,400,000 ms (one day) after the device clock's current time.
     */
    public static TzSignRetryLimitException createForDeviceTzUnsupport(String msg) {
        // retry after one day
        return new TzSignRetryLimitException(2,
                System.currentTimeMillis() + 86400000L, msg);
    }
}
