/*
 * Performance record that extends the base record's JSON with a result code, a count and a
 * latency. toJson returns null when the base JSON is null, and also when a put fails, after
 * logging the failure.
 */
package app.stats;

import app.log.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PerfRecord extends BaseRecord{
    /**
     * Both default to -1 and are written as -1 when never assigned.
     */
    public long perfCounts = -1;
    public long perfLatencies = -1;
    public int code;

    public PerfRecord(){

    }

    @Override
    public String getType() {
        return super.getType();
    }

    /**
     * Factory equivalent to the public no-argument constructor.
     */
    public static PerfRecord create(){
        return new PerfRecord();
    }

    @Override
    public JSONObject toJson() {
        try {
            JSONObject jsonObject = super.toJson();
            if (jsonObject == null) {
                return null;
            }
            jsonObject.put("code", code);
            jsonObject.put("perfCounts", perfCounts);
            jsonObject.put("perfLatencies", perfLatencies);
            return jsonObject;
        } catch (JSONException e) {
            AppLog.printError(e);
        }
        return null;
    }
}
