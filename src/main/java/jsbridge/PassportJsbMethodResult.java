package jsbridge;

/**
 * What a bridge method answers to the page at once: a boolean, a JSONObject or a JSONArray.
 */
public class PassportJsbMethodResult {
    public final Object result;

    public PassportJsbMethodResult(boolean result) {
        this.result = result;
    }

    public PassportJsbMethodResult(Object result) {
        this.result = result;
    }
}
