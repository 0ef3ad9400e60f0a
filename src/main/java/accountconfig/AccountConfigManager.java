/*
 * Lazily created singleton that owns the ConfigRegistry, applies fetched server JSON to it and
 * then broadcasts the requested keys; creating it loads every handler from stored JSON.
 */
package accountconfig;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import common.Logger;

public class AccountConfigManager {
    private final ConfigRegistry registry;
    private static volatile AccountConfigManager instance = null;

    private AccountConfigManager() {
        ConfigRegistry registryTemp = new ConfigRegistry();
        this.registry = registryTemp;
    }

    /**
     * Double-checked locking on the volatile field builds the registry once, even when first calls
     * run concurrently.
     */
    public static AccountConfigManager getInstance() {
        if (instance == null) {
            synchronized (AccountConfigManager.class) {
                if (instance == null) {
                    instance = new AccountConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * A null json applies nothing but still broadcasts. A JSONException stops applying at the
     * failing handler, keeps the earlier saves and skips the broadcast.
     */
    public void applyResponse(JSONObject json, List keys) {
        try {
            this.registry.applyConfigJson(json);
            AccountConfigHelper.broadcastConfigChanged(keys);
        } catch (JSONException e) {
            Logger.log("AccountConfigManager", e.getMessage());
        }
    }

    public ConfigRegistry getRegistry() {
        return this.registry;
    }

    /**
     * Handlers that report needsRefresh lose their stored JSON and reload, which makes them fall
     * back to loadDefault.
     */
    public void clearInvalid() {
        Iterator it = this.registry.getHandlers().iterator();
        while (it.hasNext()) {
            ConfigHandler handler = (ConfigHandler) it.next();
            if (handler.needsRefresh()) {
                AccountConfigHelper.removeConfigJsonStr(handler.getConfigKey());
                handler.load();
            }
        }
    }
}
