/*
 * Stand-in for the maker's setup-wizard library class miuix.provision.ImmersionUtils (not
 * served): full-screen (immersive) pages through the platform's WindowInsetsController.
 */
package miuix.provision;

import android.app.Activity;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

public class ImmersionUtils {
    public static boolean isImmersionSupported(Activity activity) {
        return activity != null && activity.getWindow() != null;
    }

    /** Hides the status bar; the navigation bar stays only when showNavigation is set. */
    public static void applyImmersion(Activity activity, boolean showNavigation) {
        // A page restored in the activity's onCreate comes before the window has its views: there
        // are no bars to hide yet, and the page applies it again when it resumes.
        if (activity.getWindow().peekDecorView() == null) {
            return;
        }
        WindowInsetsController controller = activity.getWindow().getInsetsController();
        if (controller == null) {
            return;
        }
        controller.hide(WindowInsets.Type.statusBars());
        if (showNavigation) {
            controller.show(WindowInsets.Type.navigationBars());
        } else {
            controller.hide(WindowInsets.Type.navigationBars());
            controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }
    }

    /** The gesture line needs hiding when the device navigates by gestures. */
    public static boolean needHideGestureLine(Activity activity) {
        int id = activity.getResources().getIdentifier("config_navBarInteractionMode", "integer", "android");
        return id != 0 && activity.getResources().getInteger(id) == 2;
    }

    public static void hideGestureLine(Activity activity, boolean hide) {
        WindowInsetsController controller = activity.getWindow().getInsetsController();
        if (controller == null) {
            return;
        }
        if (hide) {
            controller.hide(WindowInsets.Type.navigationBars());
        } else {
            controller.show(WindowInsets.Type.navigationBars());
        }
    }
}
