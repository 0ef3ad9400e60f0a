package account.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters (or cookies) of one request, added in a chain. A null value is left out, so a
 * field the device can't give is not sent at all.
 */
public class RequestParams {
    private final Map<String, String> values = new LinkedHashMap<>();

    public RequestParams put(String key, String value) {
        if (value != null) {
            values.put(key, value);
        }
        return this;
    }

    /** Adds {@code value} URL-encoded as UTF-8. */
    public RequestParams putEncoded(String key, String value) {
        if (value != null) {
            try {
                values.put(key, URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return this;
    }

    public RequestParams putAll(Map<String, String> map) {
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
        }
        return this;
    }

    public Map<String, String> toMap() {
        return new LinkedHashMap<>(values);
    }
}
