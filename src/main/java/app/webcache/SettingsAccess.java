/*
 * Static accessor that returns the WebView cache config from the shared account config registry.
 */
package app.webcache;

import accountconfig.AccountConfigManager;

public abstract class SettingsAccess {

    public static WebViewCacheConfig getCacheConfig() {
        return AccountConfigManager.getInstance().getRegistry().webViewCacheConfig;
    }
}
