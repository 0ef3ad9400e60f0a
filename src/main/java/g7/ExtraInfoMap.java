package g7;

import java.util.LinkedHashMap;

/**
 * Extra key-value details that go with a recorded event.
 */
public class ExtraInfoMap extends LinkedHashMap<String, String> {
    public ExtraInfoMap append(String key, String value) {
        put(key, value);
        return this;
    }
}
