/*
 * Holds one notification status config: push and button actions and switches, timing limits in
 * milliseconds, a free extras string, and five locale-to-text maps. The no-argument constructor
 * gives built-in defaults with push enabled and empty text maps; the JSON constructor fills each
 * map from a nested object and reads the rest with defaults. NotificationConfigHelper and
 * LoginPushController read these public fields directly.
 */
package com.xiaomi.account.config.notification;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationStatusConfigInfoItem {

    private static final String DEFAULT_ACTION = "com.xiaomi.account.action.XIAOMI_ACCOUNT_LOGIN";
    private static final String LOCALE_SIMPLIFIED_CHINESE = Locale.SIMPLIFIED_CHINESE.toString();
    private static final String LOCALE_TRADITIONAL_CHINESE = Locale.TRADITIONAL_CHINESE.toString();
    private static final String LOCALE_ENGLISH = Locale.US.toString();
    private static final String LOCALE_TIBETAN = "bo_CN";
    private static final String LOCALE_UIGHUR = "ug_CN";
    private static final String LOCALE_DEFAULT = "default";
    private static final ArrayList<String> defaultLocaleList = new ArrayList<>(
            Arrays.asList(
                    LOCALE_SIMPLIFIED_CHINESE,
                    LOCALE_TRADITIONAL_CHINESE,
                    LOCALE_ENGLISH,
                    LOCALE_TIBETAN,
                    LOCALE_UIGHUR,
                    LOCALE_DEFAULT
            )
    );
    /**
     * Seven days in milliseconds: 7 * 24 * 60 * 60 * 1000 = 604,800,000.
     */
    private static final long DEFAULT_INTERVAL = 7 * 24 * 60 * 60 * 1000L;
    /**
     * Sixty days in milliseconds: 3,600,000 per hour * 24 * 60 = 5,184,000,000; the L suffix makes
     * the multiplication long, so the product stays in range.
     */
    private static final long DEFAULT_RESET_DURATION = 60 * 60 * 1000L * 24 * 60;
    /**
     * Two days in milliseconds, 172,800,000.
     */
    private static final long DEFAULT_REQUEST_INTERVAL = 2 * 24 * 60 * 60 * 1000L;
    private static final int DEFAULT_TIMES = 3;

    public final String actionPush;
    public final String actionButton;

    /**
     * Not final, unlike the timing and action fields, so it can be changed after construction.
     */
    public boolean isPushEnable;
    public boolean isButtonEnable;

    public final long showIntervalAfterClick;
    public final long resetDuringLastShow;
    public final long suggestRequestInterval;
    public final int maxRemindTimes;

    public final String extras;

    public final Map<String, String> localedPushTitle;
    public final Map<String, String> localedPushText;
    public final Map<String, String> localedPushBtnDesc;
    public final Map<String, String> localedSettingsLoginDesc;
    public final Map<String, String> localedSettingsNotLoginDesc;

    public NotificationStatusConfigInfoItem() {
        actionPush = DEFAULT_ACTION;
        actionButton = DEFAULT_ACTION;
        isPushEnable = true;
        isButtonEnable = false;
        showIntervalAfterClick = DEFAULT_INTERVAL;
        resetDuringLastShow = DEFAULT_RESET_DURATION;
        suggestRequestInterval = DEFAULT_REQUEST_INTERVAL;
        maxRemindTimes = DEFAULT_TIMES;
        // Empty maps make every locale lookup return null, so callers fall back to their own
        // resources or return null.
        extras = "";

        localedPushTitle = new HashMap<>();
        localedPushText = new HashMap<>();
        localedPushBtnDesc = new HashMap<>();
        localedSettingsLoginDesc = new HashMap<>();
        localedSettingsNotLoginDesc = new HashMap<>();
    }

    public NotificationStatusConfigInfoItem(JSONObject jsonObject) throws JSONException {
        // Pairs each JSON key with the map it fills, so one loop handles all five.
        ArrayList<Pair<String, Map<String, String>>> localedConfigMapListNeedUpdate = new ArrayList<>();

        localedPushText = new HashMap<>();
        localedPushTitle = new HashMap<>();
        localedPushBtnDesc = new HashMap<>();
        localedSettingsLoginDesc = new HashMap<>();
        localedSettingsNotLoginDesc = new HashMap<>();

        localedConfigMapListNeedUpdate.add(new Pair<>("push_text", localedPushText));
        localedConfigMapListNeedUpdate.add(new Pair<>("push_title", localedPushTitle));
        localedConfigMapListNeedUpdate.add(new Pair<>("button_text", localedPushBtnDesc));
        localedConfigMapListNeedUpdate.add(new Pair<>("settings_desc_login", localedSettingsLoginDesc));
        localedConfigMapListNeedUpdate.add(new Pair<>("settings_desc_not_login", localedSettingsNotLoginDesc));

        for (Pair<String, Map<String, String>> pair : localedConfigMapListNeedUpdate) {
            String mapKey = pair.first;
            Map<String, String> mapNeedUpdate = pair.second;

            // getJSONObject throws JSONException when any of the five keys is missing or not an
            // object, so a JSON item must carry all of them; the exception propagates to
            // parseInfo.
            JSONObject mapJsonObject = jsonObject.getJSONObject(mapKey);
            Iterator<String> localeIterator = mapJsonObject.keys();
            while (localeIterator.hasNext()) {
                String localeString = localeIterator.next();
                // Every locale key present is copied as given, so lookups match only exact keys
                // such as "zh_CN".
                mapNeedUpdate.put(localeString, mapJsonObject.optString(localeString, ""));
            }
        }

        actionPush = jsonObject.optString("action_push", DEFAULT_ACTION);
        actionButton = jsonObject.optString("action_button", DEFAULT_ACTION);
        extras = jsonObject.optString("extras", "");

        // Unlike the default item, a JSON item has push disabled unless push_enable is true.
        isPushEnable = jsonObject.optBoolean("push_enable", false);
        isButtonEnable = jsonObject.optBoolean("button_enable", false);
        // Timing values are taken as milliseconds, matching the defaults and the differences of
        // System.currentTimeMillis they are compared with.
        showIntervalAfterClick = jsonObject.optLong("show_interval_after_click", DEFAULT_INTERVAL);
        maxRemindTimes = jsonObject.optInt("max_remind_times", DEFAULT_TIMES);
        resetDuringLastShow = jsonObject.optLong("reset_during_last_show", DEFAULT_RESET_DURATION);
        suggestRequestInterval = jsonObject.optLong("suggest_request_interval", DEFAULT_REQUEST_INTERVAL);
    }
}
