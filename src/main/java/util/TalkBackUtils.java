package util;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

/**
 * Whether a spoken-feedback screen reader (TalkBack) is on.
 */
public abstract class TalkBackUtils {
    public static boolean isTalkBackEnabled(Context context) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }
}
