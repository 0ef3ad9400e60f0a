/*
 * Asks the account API on a background thread whether a scene has an alert. Back on the main
 * thread, it shows the alert through PassThroughErrorHandler if the activity is still usable and
 * the alert's interval has passed. MelriTecHelper registers each task by scene name before running
 * it, and onPostExecute removes that entry first, so a finished check never blocks the next one.
 * Show times are recorded per alert id, and the activity is held weakly so a pending check does
 * not keep it in memory.
 */
package melritec;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.xiaomi.accountsdk.account.AccountApi;
import com.xiaomi.accountsdk.account.serverpassthrougherror.PassThroughErrorHandler;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;

import com.xiaomi.accountsdk.request.AccessDeniedException;
import exception.AuthFailedException;
import com.xiaomi.accountsdk.request.InvalidResponseException;

import common.Logger;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class MelriTecCheckTask extends AsyncTask<Void, Void, MelriTecCheckTask.MelriTecCheckResult> {
    /**
     * Weak so the running task does not keep the activity alive; it is cleared on cancel and when
     * there is no alert.
     */
    private final WeakReference<Activity> activityRef;
    /**
     * Its sceneName is the key of this task in MelriTecHelper's map.
     */
    private final MelriTecCheckParams params;

    public MelriTecCheckTask(Activity activity, MelriTecCheckParams params) {
        activityRef = new WeakReference<>(activity);
        this.params = params;
    }

    /**
     * Once cancelled, AsyncTask skips onPostExecute, so this task never removes its own map entry;
     * cancelMelriTecCheck does that.
     */
    public void cancelAndRelease() {
        Logger.log("MelriTecCheckTask", "cancelAndRelease>>>");
        activityRef.clear();
        cancel(true);
    }

    @Override
    protected MelriTecCheckResult doInBackground(Void... voids) {
        try {
            // Only a response whose data object holds a non-empty alert_id yields a result.
            // intervalMinutes defaults to 0, which lets the alert show on every check. Any other
            // response, or one of the caught exceptions, gives null.
            JSONObject jsonObject = AccountApi.checkMelriTec(params);
            if (jsonObject.has("data")) {
                JSONObject dataObj = jsonObject.getJSONObject("data");
                String alertId = dataObj.optString("alert_id");
                int intervalMinutes = dataObj.optInt("intervalMinutes", 0);
                if (!TextUtils.isEmpty(alertId)) {
                    return new MelriTecCheckResult(alertId, intervalMinutes, new PassThroughErrorInfo(dataObj));
                }
            }
        } catch (IOException | JSONException | InvalidResponseException | AccessDeniedException | AuthFailedException e) {
            // Failures are only logged, and onPostExecute then treats the null result like a
            // response with no alert.
            Logger.logThrowable("MelriTecCheckTask", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(MelriTecCheckResult result) {
        Logger.log("MelriTecCheckTask", "onPostExecute>>>" + result);
        MelriTecHelper.removeCheckTask(params.sceneName);
        if (result == null || result.errorInfo == null) {
            activityRef.clear();
            Logger.log("MelriTecCheckTask", "onPostExecute>>>has no alert");
            return;
        }
        Activity activity = activityRef.get();
        if (activity == null) {
            Logger.log("MelriTecCheckTask", "onPostExecute>>>activity is empty");
            return;
        }
        // The alert would be shown on this activity, so a finishing activity is skipped.
        if (activity.isFinishing()) {
            Logger.log("MelriTecCheckTask", "onPostExecute>>>activity is finishing");
            return;
        }
        if (!MelriTecHelper.isTimeToShow(result.alertId, result.intervalMinutes)) {
            Logger.log("MelriTecCheckTask", "onPostExecute>>>not time to show");
            return;
        }
        Logger.log("MelriTecCheckTask", "onPostExecute>>>show alert:" + params);
        // The show time is recorded before the alert is handled, so the interval counts from this
        // show even if handling fails.
        MelriTecHelper.recordShowTime(result.alertId);
        PassThroughErrorHandler.handle(activity, result.errorInfo);
    }

    /**
     * Built only with a non-empty alertId; errorInfo wraps the whole data object of the response.
     */
    protected static class MelriTecCheckResult {
        public final String alertId;
        public final int intervalMinutes;
        public final PassThroughErrorInfo errorInfo;

        public MelriTecCheckResult(String alertId, int intervalMinutes, PassThroughErrorInfo errorInfo) {
            this.alertId = alertId;
            this.intervalMinutes = intervalMinutes;
            this.errorInfo = errorInfo;
        }

        @Override
        public String toString() {
            return "MelriTecCheckResult{" +
                    "alertId='" + alertId + '\'' +
                    ", intervalMinutes=" + intervalMinutes +
                    ", errorInfo=" + errorInfo +
                    '}';
        }
    }

    /**
     * The whole object is passed to the API call, and sceneName also keys the task while it runs.
     */
    public static class MelriTecCheckParams {
        public final String sceneName;
        public final boolean international;
        public final String region;
        public final String locale;

        public MelriTecCheckParams(String sceneName, boolean international, String region, String locale) {
            this.sceneName = sceneName;
            this.international = international;
            this.region = region;
            this.locale = locale;
        }

        @Override
        public String toString() {
            return "MelriTecCheckParams{" +
                    "sceneName='" + sceneName + '\'' +
                    ", international=" + international +
                    ", region='" + region + '\'' +
                    ", locale='" + locale + '\'' +
                    '}';
        }
    }
}
