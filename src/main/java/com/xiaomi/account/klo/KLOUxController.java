/*
 * Rate-limits tasks to one per 24 hours, using the timestamp that onKloUploaded saves through
 * KLOSharedPreferences.
 */
package com.xiaomi.account.klo;

import android.content.Context;

public class KLOUxController {

    private static final long MIN_MS_TIME_DIFF_BETWEEN_TWO_KLOS = 1000 * 60 * 60 * 24;
    private static final int KLO_LOG_SIZE_LIMIT_IN_BYTES = 10 * 1024 * 1024;

    final KLOSharedPreferences sp;

    public KLOUxController(Context context) {
        this.sp = new KLOSharedPreferences(context);
    }

    boolean allowNewKloTask() {
        // Strictly more than 86,400,000 ms must pass, in either direction because of Math.abs;
        // before any upload the stored 0 makes this true.
        return Math.abs(currentTime() - getSp().getLastKloTimeStamp()) > MIN_MS_TIME_DIFF_BETWEEN_TWO_KLOS;
    }

    int maxKloLogSizeInBytes() {
        return KLO_LOG_SIZE_LIMIT_IN_BYTES;
    }

    void onKloUploaded() {
        getSp().saveLastKloTimeStamp(currentTime());
    }

    long currentTime() {
        return System.currentTimeMillis();
    }

    KLOSharedPreferences getSp() {
        return sp;
    }


}
