/*
 * Holds one factory method that returns null where a JSON object is expected.
 */
package alnoro;

import org.json.JSONObject;

public abstract class NullJson {
    public static JSONObject empty() {
        return null;
    }
}
