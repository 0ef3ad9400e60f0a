/*
 * Keeps the navigation bar of one activity hidden. apply() sets the system UI flags once. It then
 * installs a visibility listener on the window's decor view. Whenever the system changes UI
 * visibility, that listener posts the same flag-setting runnable, so the bar is hidden again after
 * it reappears. Every decor-view access goes through getDecorView, which returns null when the
 * activity or its window is missing, and in that case each step does nothing.
 */
package com.xiaomi.account.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * 隐藏Navigation Bar 的功能
 */
@SuppressWarnings("WeakerAccess")
public class NavBarHideHelper {
    private final Activity mActivity;

    /**
     * One shared runnable is posted by every listener callback, so no new object is made per
     * visibility change.
     */
    private Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            setFlags();
        }
    };

    public NavBarHideHelper(Activity activity) {
        mActivity = activity;
    }

    public void apply() {
        setFlags();
        View decorView = getDecorView();
        if (decorView != null) {
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // mHideRunnable 中接口的调用，目的是为了隐藏navigation bar
                    // 不判断visibility，直接执行隐藏操作
                    View decorView = getDecorView();
                    if (decorView != null) {
                        // Posting defers the flag change to the view's message queue instead of
                        // applying it inside the callback.
                        decorView.post(mHideRunnable);
                    }
                }
            });
        }
    }

    private View getDecorView() {
        if (mActivity != null) {
            Window window = mActivity.getWindow();
            if (window != null) {
                return window.getDecorView();
            }
        }
        return null;
    }

    /**
     * On API 19 and above, the flags combine immersive sticky mode, a stable full-screen layout, a
     * hidden navigation bar and the light status bar flag. Older versions get only the
     * hide-navigation flag.
     */
    private void setFlags() {
        int uiOptions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        View decorView = getDecorView();
        if (decorView != null) {
            decorView.setSystemUiVisibility(uiOptions);
        }
    }
}
