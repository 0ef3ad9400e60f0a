/*
 * Keeps at most one MelriTecCheckTask per scene name and stores when each alert was last shown.
 * checkMelriTec registers a task in the static map before executing it. The entry is removed by
 * the task in onPostExecute, or by cancelMelriTecCheck after cancelling. Show times live in a
 * private SharedPreferences file as millisecond timestamps under "key_last_show_time_" plus the
 * alert id.
 */
package melritec;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.accountsdk.account.XMPassportSettings;
import com.xiaomi.passport.utils.ExecutorUtil;

import common.Logger;

import java.util.HashMap;
import java.util.Map;

public abstract class MelriTecHelper {
    private static final Map<String, MelriTecCheckTask> tasks = new HashMap<>();
    /**
     * Created lazily from the passport application context on first use.
     */
    private static SharedPreferences prefs;

    private static SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = XMPassportSettings.getApplicationContext().getSharedPreferences("passport_sp_name_scene_alert", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    private static String buildKey(String prefix, String sceneName) {
        return prefix + "_" + sceneName;
    }

    /**
     * Clears all recorded show times.
     */
    public static void clearAllRecords() {
        // Removes every key in the file, so every alert may show again at its next check.
        getPrefs().edit().clear().apply();
    }

    public static void checkMelriTec(Activity activity, final MelriTecCheckTask.MelriTecCheckParams params) {
        Logger.log("MelriTecCheckHelper", "checkMelriTec>>>" + params);
        String sceneName = params.sceneName;
        if (activity == null) {
            Logger.log("MelriTecCheckHelper", "checkMelriTec>>>empty activity");
            return;
        }
        // A scene already in the map is still being checked, so a second check is dropped rather
        // than queued.
        if (tasks.containsKey(sceneName)) {
            Logger.log("MelriTecCheckHelper", "checkMelriTec>>>is checking");
            return;
        }
        MelriTecCheckTask task = new MelriTecCheckTask(activity, params);
        // Put in the map before executing, so that onPostExecute always finds an entry to remove.
        tasks.put(sceneName, task);
        task.executeOnExecutor(ExecutorUtil.getExecutor());
    }

    public static void cancelMelriTecCheck(String sceneName) {
        MelriTecCheckTask task = tasks.get(sceneName);
        if (task != null) {
            Logger.log("MelriTecCheckHelper", "cancelMelriTecCheck>>>sceneName=" + sceneName);
            task.cancelAndRelease();
            tasks.remove(sceneName);
        }
    }

    /**
     * Whether at least the given interval has passed since the alert was last shown.
     *
     * @param sceneName    key of the recorded show time
     * @param intervalMins interval in minutes
     * @return true:time to show, false:not yet
     */
    protected static boolean isTimeToShow(String sceneName, long intervalMins) {
        String key = buildKey("key_last_show_time", sceneName);
        long lastTime = getPrefs().getLong(key, 0);
        // No stored time, or a time of zero, means the alert was never shown.
        if (lastTime <= 0) {
            return true;
        }
        // Example: intervalMins 30 needs 1,800,000 ms, so an alert shown 20 minutes ago gives
        // 1,200,000 and false. Math.abs makes time also count as elapsed if the clock was set
        // back.
        return Math.abs(System.currentTimeMillis() - lastTime) >= intervalMins * 60 * 1000;
    }

    protected static void removeCheckTask(String sceneName) {
        Logger.log("MelriTecCheckHelper", "removeSceneCheckTask>>>sceneName=" + sceneName);
        tasks.remove(sceneName);
    }

    protected static void recordShowTime(String sceneName) {
        String key = buildKey("key_last_show_time", sceneName);
        getPrefs().edit().putLong(key, System.currentTimeMillis()).apply();
    }

}
