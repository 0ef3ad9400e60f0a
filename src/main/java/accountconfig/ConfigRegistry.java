/*
 * Creates one instance of each config handler, exposes each as a public field, and keeps them in a
 * list that fixes the order of loading and of applying server data. The constructor loads each
 * handler from stored JSON or its defaults, so building a registry reads the preferences.
 * applyConfigJson passes each handler's section of a response to ConfigHandler.save, which caches
 * and parses it.
 */
package accountconfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import account.notification.NotificationConfig;
import account.notification.PushConfig;
import app.cloud.status.CloudStatusLoader;
import app.member.CloudMemberStatus;
import app.webcache.WebViewCacheConfig;
import auth.fido.Fido2AuthOptions;
import login.LoginConfig;
import notice.NoticeConfig;
import privacy.PrivacyConfig;
import session.SessionConfig;

public class ConfigRegistry {
    public final CloudStatusLoader accountHandler;
    public final CloudMemberStatus deviceHandler;
    public final Fido2AuthOptions fido2Options;
    public final LoginConfig loginHandler;
    public final NotificationConfig notificationConfig;
    public final NoticeConfig notificationHandler;
    public final PrivacyConfig privacyHandler;
    public final PushConfig pushRegisterConfig;
    /**
     * Holds the same objects as the public fields, in insertion order; every element must be a
     * ConfigHandler because the loops cast to it.
     */
    private final List registry = new ArrayList();
    public final WebViewCacheConfig webViewCacheConfig;
    public final SessionConfig sessionHandler;

    public ConfigRegistry() {
        CloudStatusLoader cloudStatusLoader = new CloudStatusLoader();
        this.accountHandler = cloudStatusLoader;
        CloudMemberStatus cloudMemberStatus = new CloudMemberStatus();
        this.deviceHandler = cloudMemberStatus;
        SessionConfig sessionConfig = new SessionConfig();
        this.sessionHandler = sessionConfig;
        NotificationConfig notificationConfig = new NotificationConfig();
        this.notificationConfig = notificationConfig;
        PushConfig pushConfig = new PushConfig();
        this.pushRegisterConfig = pushConfig;
        PrivacyConfig privacyConfig = new PrivacyConfig();
        this.privacyHandler = privacyConfig;
        NoticeConfig noticeConfig = new NoticeConfig();
        this.notificationHandler = noticeConfig;
        LoginConfig loginConfig = new LoginConfig();
        this.loginHandler = loginConfig;
        WebViewCacheConfig webViewCacheConfig = new WebViewCacheConfig();
        this.webViewCacheConfig = webViewCacheConfig;
        Fido2AuthOptions featureConfig = new Fido2AuthOptions();
        this.fido2Options = featureConfig;
        this.registry.add(cloudStatusLoader);
        this.registry.add(cloudMemberStatus);
        this.registry.add(sessionConfig);
        this.registry.add(notificationConfig);
        this.registry.add(pushConfig);
        this.registry.add(privacyConfig);
        this.registry.add(noticeConfig);
        this.registry.add(loginConfig);
        this.registry.add(webViewCacheConfig);
        this.registry.add(featureConfig);
        // Loading starts only after all handlers are in the list, and follows list order.
        Iterator it = registry.iterator();
        while (it.hasNext()) {
            ((ConfigHandler) it.next()).load();
        }
    }

    /**
     * Only sections present in json are touched; absent ones keep their current values. A section
     * must be a JSON object or array: a string or number under a handler's server key throws,
     * which stops the loop so later handlers are not updated. A null json is ignored.
     */
    public void applyConfigJson(JSONObject json) throws JSONException {
        if (json == null) {
            return;
        }
        Iterator it = registry.iterator();
        while (it.hasNext()) {
            ConfigHandler handler = (ConfigHandler) it.next();
            String mKeyStr = handler.getConfigKey().serverKey;
            if (json.has(mKeyStr)) {
                Object data = json.get(mKeyStr);
                if ((data instanceof JSONObject) || (data instanceof JSONArray)) {
                    // Serialized back to text because the cache stores strings.
                    handler.save(data.toString());
                } else {
                    throw new JSONException("data structure must be json");
                }
            }
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public List getHandlers() {
        return registry;
    }
}
