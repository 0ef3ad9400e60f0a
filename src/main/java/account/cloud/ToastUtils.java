/*
 * Shows toasts through the stored Application context, so no activity is needed, but
 * AppContextHolder must be set first.
 */
package account.cloud;

import android.widget.Toast;

public abstract class ToastUtils {
    public static void makeToast(String text, int duration) {
        Toast.makeText(AppContextHolder.getApplication(), text, duration).show();
    }

    public static void showText(String text) {
        // Duration 0 is Toast.LENGTH_SHORT.
        makeToast(text, 0);
    }

    public static void showToast(int resId) {
        showToastWithDuration(resId, 0);
    }

    public static void showToastWithDuration(int resId, int duration) {
        makeToast(AppContextHolder.getApplication().getResources().getString(resId), duration);
    }
}
