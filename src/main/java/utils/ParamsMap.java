package utils;

import java.util.LinkedHashMap;

/**
 * Request parameters (or cookies) in the order they are added; a null value is kept out.
 */
public class ParamsMap extends LinkedHashMap<String, String> {
    public ParamsMap add(String key, String value) {
        if (value != null) {
            put(key, value);
        }
        return this;
    }
}
