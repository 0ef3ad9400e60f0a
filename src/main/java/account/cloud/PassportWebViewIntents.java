/*
 * Builds explicit intents for the PassportJsbWebViewActivity class in this package, carrying the
 * passport parameters as extras and a fixed webview uri as data.
 */
package account.cloud;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.xiaomi.passport.utils.AppInfo;

import j8.PassportParams;

public abstract class PassportWebViewIntents {
    public static Intent createWebViewIntent(Context context, PassportParams passportParams) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.xiaomi.account.ui.PassportJsbWebViewActivity");
        Bundle bundle = new Bundle();
        intent.setData(Uri.parse("xiaomiaccount://webview"));
        intent.putExtras(passportParams.fillBundle(bundle));
        return intent;
    }

    public static Intent createWebViewIntentForUrl(Context context, String url) {
        // Wraps the url with default app info and a true flag, and keeps the params as extras
        // rather than as query parameters as WebViewIntentFactory does.
        PassportParams params = new PassportParams.PassportParamsBuilder().setUrl(url).setHelper(PassportParams.PassportParamsHelper.create(AppInfo.DEFAULT, true, null)).build();
        return createWebViewIntent(context, params);
    }
}
