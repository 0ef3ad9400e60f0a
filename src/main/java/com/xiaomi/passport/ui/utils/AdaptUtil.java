/*
 * Pads an activity's content so it clears the system bars, choosing how from Build.DEVICE and the
 * SDK level. Two named devices get light, layout-fullscreen bars plus an insets listener that puts
 * the top inset back as padding. Other devices on API 35 or later get a listener that pads top and
 * bottom, and older ones rely on fitsSystemWindows on the decor view.
 */
package com.xiaomi.passport.ui.utils;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class AdaptUtil {

    public static void fitDeviceNotch(Activity activity) {
        String deviceName = Build.DEVICE;
        // A null or empty device name leaves the window untouched.
        if (TextUtils.isEmpty(deviceName)) {
            return;
        }
        switch (deviceName) {
            case "jinghu":
                View decorView = activity.getWindow().getDecorView();
                // Layout-fullscreen draws content under the status bar, so the listener below puts
                // the value from insets.getSystemWindowInsetTop() back as top padding.
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                // Only the top padding is replaced; the other sides keep the content view's
                // existing padding, and the insets are returned unconsumed.
                ViewCompat.setOnApplyWindowInsetsListener(activity.getWindow().getDecorView().findViewById(android.R.id.content), (view, insets) -> {
                    int top = insets.getSystemWindowInsetTop();
                    view.setPadding(view.getPaddingLeft(), top, view.getPaddingRight(), view.getPaddingBottom());
                    // This runs inside the listener, so the flag is added each time insets are
                    // dispatched, not when the method is called.
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    return insets;
                });
                break;
            // Same handling as the "jinghu" case.
            case "goku":
                View decorViewL = activity.getWindow().getDecorView();
                decorViewL.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                ViewCompat.setOnApplyWindowInsetsListener(activity.getWindow().getDecorView().findViewById(android.R.id.content), (view, insets) -> {
                    int top = insets.getSystemWindowInsetTop();
                    view.setPadding(view.getPaddingLeft(), top, view.getPaddingRight(), view.getPaddingBottom());
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    return insets;
                });
                break;
            default:
                // Here no layout flags are set, and the listener pads both top and bottom.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    ViewCompat.setOnApplyWindowInsetsListener(activity.getWindow().getDecorView().findViewById(android.R.id.content), (view, insets) -> {
                        int top = insets.getSystemWindowInsetTop();
                        int bottom = insets.getSystemWindowInsetBottom();
                        view.setPadding(view.getPaddingLeft(), top, view.getPaddingRight(), bottom);
                        return insets;
                    });
                }else {
                    // Below API 35 no listener is installed.
                    activity.getWindow().getDecorView().setFitsSystemWindows(true);
                }
                break;
        }
    }
}
