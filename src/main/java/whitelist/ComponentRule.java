package whitelist;

import android.content.ComponentName;

/**
 * One entry of a component whitelist: a package and class, either of which may be "*", and the
 * action that an intent to them must carry, or null for any action.
 */
public class ComponentRule {
    final ComponentName component;
    final String action;

    public ComponentRule(ComponentName component, String action) {
        this.component = component;
        this.action = action;
    }
}
