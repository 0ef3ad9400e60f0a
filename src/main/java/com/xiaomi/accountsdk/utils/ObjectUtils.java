package com.xiaomi.accountsdk.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Map;

/**
 * Turns the maps and lists of a parsed response back into JSON objects and arrays.
 */
public abstract class ObjectUtils {

    /**
     * A Map becomes a JSONObject and a Collection a JSONArray, all the way down; any other value
     * comes back as it is.
     */
    public static Object convertObjectToJson(Object value) {
        if (value instanceof Map) {
            JSONObject json = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                try {
                    json.put(String.valueOf(entry.getKey()), convertObjectToJson(entry.getValue()));
                } catch (JSONException e) {
                    AccountLog.w("ObjectUtils", "can't put " + entry.getKey(), e);
                }
            }
            return json;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(convertObjectToJson(item));
            }
            return array;
        }
        return value;
    }
}
