package account.cloud;

import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window settings that depend on the device's screen.
 */
public abstract class DeviceUtils {

    /**
     * Lets the content reach into a display cutout on the short edges, as the edge-to-edge pages do.
     */
    public static void applyWindowLayout(Window window) {
        if (window == null || Build.VERSION.SDK_INT < 28) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(params);
    }

    /**
     * The system's HyperOS version code, 0 on a system without one.
     */
    public static int getHyperOSCode() {
        return SystemPropertiesUtils.getIntProperty("ro.mi.os.version.code", 0);
    }
}
