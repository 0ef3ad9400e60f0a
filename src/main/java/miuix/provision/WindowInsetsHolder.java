/*
 * Keeps the last window insets handed to it in one lazily created shared instance. It reports
 * their top system-window inset, or INVALID_HEIGHT (-1) until insets are set, which is the value
 * adjustPaddingTop ignores.
 */
package miuix.provision;

import android.annotation.TargetApi;
import android.view.WindowInsets;

public class WindowInsetsHolder {
    public static final int INVALID_HEIGHT = -1;
    private WindowInsets mWindowInsets;

    private static WindowInsetsHolder sInstance;

    private WindowInsetsHolder() {

    }

    public static WindowInsetsHolder getInstance() {
        if (sInstance == null) {
            // The second null test inside the lock stops two threads that both passed the first
            // test from each creating an instance.
            synchronized (WindowInsetsHolder.class) {
                if (sInstance == null) {
                    sInstance = new WindowInsetsHolder();
                }
            }
        }
        return sInstance;
    }

    @TargetApi(20)
    public int getWindowInsetTopHeight() {
        if (mWindowInsets == null) {
            return INVALID_HEIGHT;
        }

        return mWindowInsets.getSystemWindowInsetTop();
    }

    /**
     * Passing null clears the stored insets, so the top height reads as INVALID_HEIGHT again.
     */
    public void setWindowInsets(WindowInsets insets) {
        mWindowInsets = insets;
    }

}
