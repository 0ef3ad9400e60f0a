/*
 * Persists values in one private SharedPreferences file: strings keyed by a caller-supplied path,
 * plus one long timestamp under a fixed key. Every write uses commit(), so it is written
 * synchronously before the method returns, and its boolean result is ignored.
 */
package com.xiaomi.account.klo;

import android.content.Context;
import android.content.SharedPreferences;

public class KLOSharedPreferences {

    private final static String SP_KEY_LAST_KLO_TIMESTAMP = "last_klo_timestamp";
    private final static String SP_NAME = "ccc";
    private final Context context;

    public KLOSharedPreferences(Context context) {
        this.context = context.getApplicationContext();
    }

    SharedPreferences getSP() {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    void removeLocation(String path) {
        getSP().edit().remove(path).commit();
    }

    void saveLocation(String path, String locationStr) {
        getSP().edit().putString(path, locationStr).commit();
    }

    String loadLocation(String path) {
        // Returns null when nothing is stored under this path.
        return getSP().getString( path, null);
    }

    long getLastKloTimeStamp() {
        // Returns 0 when nothing has been saved yet.
        return getSP().getLong(SP_KEY_LAST_KLO_TIMESTAMP, 0);
    }

    void saveLastKloTimeStamp(long timeStamp) {
        getSP().edit().putLong(SP_KEY_LAST_KLO_TIMESTAMP, timeStamp).commit();
    }
}
