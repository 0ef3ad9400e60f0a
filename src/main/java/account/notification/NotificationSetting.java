/*
 * Holds one notification entry: intent actions, enable flags, timings in milliseconds, a reminder
 * cap and five maps from locale to text. The no-arg constructor gives built-in defaults with
 * pushes and buttons disabled and empty text maps. The JSON constructor fills the same fields from
 * a server object. The two enable flags are the only non-final fields.
 */
package account.notification;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSetting {
    public final String pushAction;
    public final String buttonAction;
    public boolean pushEnabled;
    public boolean buttonEnabled;
    public final long showIntervalMs;
    public final long resetDurationMs;
    public final long suggestIntervalMs;
    public final int maxRemindTimes;
    public final String extras;
    public final Map<String, String> pushTitles;
    public final Map<String, String> pushTexts;
    public final Map<String, String> buttonTexts;
    public final Map<String, String> loginDescs;
    public final Map<String, String> nonLoginDescs;

    private static final String simplifiedChineseLocale = Locale.SIMPLIFIED_CHINESE.toString();
    private static final String traditionalChineseLocale = Locale.TRADITIONAL_CHINESE.toString();
    private static final String usLocale = Locale.US.toString();
    private static final ArrayList supportedLocales =
        new ArrayList(
            Arrays.asList(
                simplifiedChineseLocale, traditionalChineseLocale,
                usLocale, "bo_CN", "ug_CN", "default"));

    public NotificationSetting() {
        this.pushAction = "com.xiaomi.account.action.XIAOMI_ACCOUNT_LOGIN";
        this.buttonAction = "com.xiaomi.account.action.XIAOMI_ACCOUNT_LOGIN";
        this.pushEnabled = false;
        this.buttonEnabled = false;
        // 604800000 ms is 7 days between shows, and 5184000000 ms is 60 days before the show count
        // resets.
        this.showIntervalMs = 604800000L;
        this.resetDurationMs = 5184000000L;
        // 172800000 ms is 2 days.
        this.suggestIntervalMs = 172800000L;
        this.maxRemindTimes = 3;
        this.extras = "";
        this.pushTitles = new HashMap();
        this.pushTexts = new HashMap();
        this.buttonTexts = new HashMap();
        this.loginDescs = new HashMap();
        this.nonLoginDescs = new HashMap();
    }

    public NotificationSetting(JSONObject json) throws JSONException {
        ArrayList localeLists = new ArrayList();
        this.pushTitles = new HashMap();
        this.pushTexts = new HashMap();
        this.buttonTexts = new HashMap();
        this.loginDescs = new HashMap();
        this.nonLoginDescs = new HashMap();
        // Each pair links a JSON key to the map it fills, so one loop below handles all five.
        localeLists.add(new Pair("push_text", this.pushTexts));
        localeLists.add(new Pair("push_title", this.pushTitles));
        localeLists.add(new Pair("button_text", this.buttonTexts));
        localeLists.add(new Pair("settings_desc_login", this.loginDescs));
        localeLists.add(new Pair("settings_desc_not_login", this.nonLoginDescs));

        for (Iterator<Pair> iterator1 = localeLists.iterator(); iterator1.hasNext();) {
            Pair pair = iterator1.next();
            String fieldName = (String) pair.first;
            Map map = (Map) pair.second;
            // getJSONObject throws if any of the five keys is absent or is not an object, which
            // fails the whole setting and propagates out of NotificationConfig.parse.
            JSONObject jsonObject = json.getJSONObject(fieldName);
            for (Iterator<String> iterator2 = jsonObject.keys(); iterator2.hasNext();) {
                String locale = iterator2.next();
                String local = jsonObject.optString(locale, "");
                // Locale keys are stored as they appear in the JSON, so they must match
                // Locale.toString() form, such as "en_US", to be found by callers.
                map.put(locale, local);
            }
        }

        // The scalar fields are optional, and absent keys take the same defaults as the no-arg
        // constructor.
        this.pushAction = json.optString("action_push", "com.xiaomi.account.action.XIAOMI_ACCOUNT_LOGIN");
        this.buttonAction = json.optString("action_button", "com.xiaomi.account.action.XIAOMI_ACCOUNT_LOGIN");
        this.extras = json.optString("extras", "");
        this.pushEnabled = json.optBoolean("push_enable", false);
        this.buttonEnabled = json.optBoolean("button_enable", false);
        this.showIntervalMs = json.optLong("show_interval_after_click", 604800000L);
        this.maxRemindTimes = json.optInt("max_remind_times", 3);
        this.resetDurationMs = json.optLong("reset_during_last_show", 5184000000L);
        this.suggestIntervalMs = json.optLong("suggest_request_interval", 172800000L);
    }
}
