package ib;

import android.app.Activity;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Whether the activity's window shows a navigation bar.
 */
public abstract class NavigationBarUtils {
    /** True when the window has no visible navigation bar (gesture navigation, or not laid out yet). */
    public static boolean isHidden(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(decorView);
        return insets == null || !insets.isVisible(WindowInsetsCompat.Type.navigationBars());
    }
}
