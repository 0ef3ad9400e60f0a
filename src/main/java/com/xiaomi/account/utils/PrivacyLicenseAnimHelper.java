package com.xiaomi.account.utils;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.xiaomi.account.R;

public class PrivacyLicenseAnimHelper {


    private PrivacyLicenseAnimHelper() {
    }

    /**
     * Shakes the privacy license view and then shows a toast that the user agreement is not checked
     *
     * @param context context
     * @param view    the privacy license view to shake
     */
    public static void privacyLicenseNotCheckedReminder(Context context, View view) {
        Animation shake = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.shake);//Load shake animation
        com.xiaomi.passport.utils.SystemHelper.toggleSoftInput(context, view.getRootView(), false);
        view.startAnimation(shake);

        // The toast is posted 500 ms later so it follows the shake. new Handler() uses the calling
        // thread's Looper, so this must be called on a Looper thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AccountToast.showToastMessage(R.string.passport_error_user_agreement_error);
            }
        }, 500);
    }

}
