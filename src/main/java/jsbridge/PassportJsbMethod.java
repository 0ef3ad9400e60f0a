package jsbridge;

import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.passport.webview.PassportJsbWebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * A method that a passport web page calls by name through its web view's JS bridge. The web view
 * answers the page with the returned result, or with the code of a thrown JsbMethodException.
 */
public abstract class PassportJsbMethod {

    /** The name the page calls. */
    public abstract String getName();

    public abstract PassportJsbMethodResult invoke(PassportJsbWebView view, JSONObject params) throws JsbMethodException;

    /** Called when the web view that holds this method is destroyed. */
    public void release(PassportJsbWebView view) {
    }

    /**
     * @throws IllegalArgumentException when the page did not send a non-empty string under key;
     *                                  the bridge answers such a call with code 105
     */
    protected static String getParamsStringFieldOrThrow(JSONObject params, String key) {
        String value = params == null ? null : params.optString(key, null);
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException("missing param " + key);
        }
        return value;
    }

    /** Copies a page's JSON object into a Bundle; a null object gives an empty Bundle. */
    public static Bundle jsonToBundle(JSONObject json) {
        Bundle bundle = new Bundle();
        if (json == null) {
            return bundle;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Number) {
                bundle.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof JSONObject) {
                bundle.putBundle(key, jsonToBundle((JSONObject) value));
            } else if (value instanceof JSONArray) {
                bundle.putString(key, value.toString());
            }
        }
        return bundle;
    }
}
