/*
 * Collects string key-value pairs into a JSONObject through chained addParam calls, tagged with an
 * integer type and a creation timestamp, and renders them with toJsonString. A failing put is
 * logged rather than thrown, so the chain always continues.
 */
package bellavex;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamBuilder {
    private JSONObject params;
    private int type;
    private long createTime;

    public ParamBuilder(int type) {
        this.params = new JSONObject();
        this.type = type;
        this.createTime = System.currentTimeMillis();
    }

    /**
     * Logs the method name from the exception's second stack frame, then prints the trace.
     */
    private void logError(Exception exception) {
        Log.e("BellaVexSdkBellaVex:", exception.getStackTrace()[1].getMethodName() + " add param Error.");
        exception.printStackTrace();
    }

    public ParamBuilder addParam(String key, String value) {
        try {
            this.params.put(key, value);
        } catch (JSONException exception) {
            logError(exception);
        }

        return this;
    }

    public int getType() {
        return this.type;
    }

    public String toJsonString() {
        JSONObject jsonObject = this.params;
        return jsonObject == null ? null : jsonObject.toString();
    }
}
