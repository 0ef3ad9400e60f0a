/*
 * Converts org.json arrays, given directly or looked up by key in a JSONObject, into Java byte and
 * String arrays, and builds a JSON object string from alternating key and value arguments. The
 * keyed variants delegate to the array variants once the key is found.
 */
package com.xiaomi.fido2sdk.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * common object Convert Util.
 */
public class ObjectConvertUtil {

    private static final String TAG = "ObjectConvertUtil";

    public static byte[] jsonArrToByteArr(JSONArray jsonArray) throws JSONException {
        byte[] result = new byte[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); ++i) {
            // getInt throws JSONException for an element it cannot read as a number; the cast
            // keeps only the low 8 bits, so 255 becomes -1 and 256 becomes 0.
            result[i] = (byte) jsonArray.getInt(i);
        }
        return result;
    }

    public static String[] jsonArrToStringArr(JSONArray jsonArray) {
        String[] strings = new String[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); ++i) {
            // optString never throws, so non-string elements come back as string text instead of
            // failing.
            strings[i] = jsonArray.optString(i);
        }
        return strings;
    }

    public static byte[] jsonObjToByteArr(JSONObject jsonObject, String key) throws JSONException {
        byte[] result = null;
        // An absent key returns null rather than an empty array; a present key whose value is not
        // an array throws JSONException from getJSONArray.
        if (jsonObject.has(key)) {
            JSONArray jsonArray = jsonObject.getJSONArray(key);
            result = jsonArrToByteArr(jsonArray);
        }
        return result;
    }

    public static String[] jsonObjToStringArr(JSONObject jsonObject, String key) throws JSONException {
        String[] result = null;
        if (jsonObject.has(key)) {
            JSONArray jsonArray = jsonObject.getJSONArray(key);
            result = jsonArrToStringArr(jsonArray);
        }
        return result;
    }

    public static String makeJsonStr(Object... paramKeysAndValues) {
        // A null varargs array, as from an explicit null argument, gives the empty string.
        if (paramKeysAndValues == null) {
            return "";
        }
        // Tests the low bit, so three arguments give 3 & 1 = 1 and are rejected.
        if ((paramKeysAndValues.length & 1) != 0) {
            throw new IllegalArgumentException("paramsKeysAndValues length has to be even number!!!");
        }

        JSONObject jsonObject = new JSONObject();
        for (int next = 0; next < paramKeysAndValues.length; next += 2) {
            Object key = paramKeysAndValues[next];
            if (!(key instanceof String)) {
                throw new IllegalArgumentException("key has to be String!!!");
            }

            Object value = paramKeysAndValues[next + 1];
            // Object[] values become a JSONArray one level deep; primitive arrays such as byte[]
            // are not Object[] and are put as they are. A pair whose put fails is logged and left
            // out.
            if (value instanceof Object[]) {
                JSONArray jsonArray = new JSONArray();
                for (Object element : (Object[]) value) {
                    jsonArray.put(element);
                }
                value = jsonArray;
            }
            try {
                jsonObject.put((String) key, value);
            } catch (JSONException e) {
                FidoLogger.e(TAG, "makeJsonStr>>>", e);
            }
        }
        return jsonObject.toString();
    }
}
