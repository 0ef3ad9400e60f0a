package store;

import android.content.Context;

import account.cloud.SettingsUtils;

/**
 * The account's system-ad switch as the server last gave it, in the global setting that the ad settings
 * page reads ("OFF" switches ads off).
 */
public abstract class AdSwitchStore {
    private static final String KEY_AD_STATUS = "passport_ad_status";

    public static void setEnabled(Context context, boolean enabled) {
        saveStatus(context, enabled ? "ON" : "OFF");
    }

    public static void saveStatus(Context context, String status) {
        SettingsUtils.putGlobalString(context, KEY_AD_STATUS, status);
    }
}
