/*
 * Base for one config section: load reads the cached JSON for getConfigKey and parses it, falling
 * back to loadDefault when the JSON is empty or unparsable, while save stores the JSON first and
 * then parses it.
 */
package accountconfig;

import android.text.TextUtils;

import org.json.JSONException;

public abstract class ConfigHandler {
    public abstract ConfigKey getConfigKey();

    protected abstract void loadDefault();

    protected abstract void parse(String jsonStr) throws JSONException;

    public final void load() {
        String jsonStr = AccountConfigHelper.getConfigJsonStr(getConfigKey());
        if (TextUtils.isEmpty(jsonStr)) {
            loadDefault();
            return;
        }
        try {
            parse(jsonStr);
        } catch (JSONException e) {
            loadDefault();
        }
    }

    public boolean needsRefresh() {
        return false;
    }

    /**
     * Stored before parsing, so invalid JSON stays cached and the exception reaches the caller.
     */
    public final void save(String jsonStr) throws JSONException {
        AccountConfigHelper.saveConfigJsonStr(jsonStr, getConfigKey());
        parse(jsonStr);
    }
}
