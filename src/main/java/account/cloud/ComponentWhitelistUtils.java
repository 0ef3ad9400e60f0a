/*
 * Builds a fixed set of component rules, each a package with a wildcard class name and an optional
 * action, and registers them as one enabled whitelist with the whitelist manager. Nothing is
 * returned, and each call builds and registers a fresh whitelist object.
 */
package account.cloud;

import android.content.ComponentName;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import whitelist.ComponentRule;
import whitelist.ComponentWhitelist;
import whitelist.WhitelistManager;

public abstract class ComponentWhitelistUtils {

    /**
     * <p>
     * 注册组件白名单。
     */
    public static void registerWhitelist(Context context) {
        Set<ComponentRule> rules = new HashSet<ComponentRule>();
        rules.add(new ComponentRule(new ComponentName("com.android.camera", "*"), null));
        // This package gets a second rule with another action further down; the HashSet keeps both
        // only if ComponentRule equality takes the action into account.
        rules.add(new ComponentRule(new ComponentName("com.miui.gallery", "*"), "com.android.camera.action.CROP"));
        rules.add(new ComponentRule(new ComponentName("com.miui.securitycore", "*"), null));
        rules.add(new ComponentRule(new ComponentName("com.miui.cloudservice", "*"), "com.xiaomi.action.SHARE_LOCATION_ENTRANCE"));
        rules.add(new ComponentRule(new ComponentName("com.mi.health", "*"), null));
        // Both package and class are wildcards here, so this is the only rule that is not tied to
        // one package.
        rules.add(new ComponentRule(new ComponentName("*", "*"), "android.provider.action.PICK_IMAGES"));
        rules.add(new ComponentRule(new ComponentName("com.miui.gallery", "*"), "android.intent.action.PICK"));
        rules.add(new ComponentRule(new ComponentName("com.xiaomi.account", "*"), "com.xiaomi.account.action.PASSPORT_JSB_WEBVIEW"));
        rules.add(new ComponentRule(new ComponentName("com.xiaomi.smarthome", "*"), null));

        // The set is handed to the builder after all nine add calls, so rules added later would
        // not reach this whitelist.
        ComponentWhitelist componentWhitelist = new ComponentWhitelist.Builder(rules).setEnabled(true).build();
        WhitelistManager wm = WhitelistManager.getInstance(context);
        wm.register(componentWhitelist);
    }
}
