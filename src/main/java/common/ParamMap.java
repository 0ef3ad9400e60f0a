package common;

import java.util.LinkedHashMap;

/**
 * Request parameters (or cookies) in the order they are added; a null value is kept out.
 */
public class ParamMap extends LinkedHashMap<String, String> {
    public ParamMap add(String key, String value) {
        if (value != null) {
            put(key, value);
        }
        return this;
    }

    public ParamMap with(String key, String value) {
        if (value != null) {
            put(key, value);
        }
        return this;
    }
}
