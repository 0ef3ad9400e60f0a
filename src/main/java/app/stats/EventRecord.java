/*
 * Statistics event record that adds event fields to the JSON built by BaseRecord.toJson. toJson
 * returns null when the base returns null, or when a put fails (the failure is logged first), so
 * callers must handle a null result.
 */
package app.stats;

import app.log.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class EventRecord extends BaseRecord{
    public String eventId;
    public int eventType;
    public long eventTime;
    public String eventContent;

    @Override
    public String getType() {
        return super.getType();
    }

    @Override
    public JSONObject toJson() {
        try {
            JSONObject jsonObject = super.toJson();
            if (jsonObject == null) {
                return null;
            }
            jsonObject.put("eventId", eventId);
            jsonObject.put("eventType", eventType);
            jsonObject.put("eventTime", eventTime);
            // A null eventContent is written as an empty string so the key is always present.
            jsonObject.put("eventContent", eventContent == null ? "" : eventContent);

            return jsonObject;
        } catch (JSONException e) {
            AppLog.printError(e);
        }
        return null;
    }

}
