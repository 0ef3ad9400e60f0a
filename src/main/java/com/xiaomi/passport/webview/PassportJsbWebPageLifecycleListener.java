package com.xiaomi.passport.webview;

import android.app.Activity;
import android.os.Parcelable;

/**
 * Told by the passport web page's activity when the page is entered, shown, hidden and left.
 */
public interface PassportJsbWebPageLifecycleListener extends Parcelable {
    void onPageEntered(Activity activity);

    void onPageShown(Activity activity);

    void onPageHidden(Activity activity);

    void onPageExited(Activity activity);
}
