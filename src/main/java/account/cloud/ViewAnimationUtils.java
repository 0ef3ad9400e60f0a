/*
 * Plays the notice animation on a view after calling SystemHelper.toggleSoftInput on its root
 * view, then shows the notice toast half a second later.
 */
package account.cloud;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.xiaomi.account.AnimIds;
import com.xiaomi.account.StringIds;
import com.xiaomi.passport.utils.SystemHelper;

public abstract class ViewAnimationUtils {
    public static void animateView(Context ctx, View view) {
        Animation noticeShowAnim = AnimationUtils.loadAnimation(ctx.getApplicationContext(), AnimIds.noticeAnimation);
        SystemHelper.toggleSoftInput(ctx, view.getRootView(), false);
        view.startAnimation(noticeShowAnim);
        // The Handler uses the calling thread's Looper, so the caller needs a thread with one; the
        // toast appears 500 ms after the animation starts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(StringIds.noticeText);
            }
        }, 500);
    }
}
