/*
 * Builds ACTION_VIEW intents that open a web page through the webview deep-link URI and carry
 * every parameter in its query string. The family-page method fills PassportParams for the account
 * base URL with webview use on, and returns the built intent only if some activity resolves it.
 */
package com.xiaomi.passport.ui.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.xiaomi.accountsdk.account.AccountConstants;
import com.xiaomi.passport.utils.AppInfo;
import com.xiaomi.passport.utils.UriUtil;

import params.PassportParams;

import java.util.HashMap;
import java.util.Map;

public class PassportSystemPageIntent {

    /**
     * @return The {@link Intent} that can launch the account family page, or {@code null}
     * if there is no APP that can handle this request.
     */
    public static Intent getAccountFamilyPageIntent(Context context) {
        Intent intent = getDeepLinkWebPageIntent(new PassportParams.PassportParamsBuilder()
                        .setUrl(AccountConstants.ACCOUNT_BASE_URL)
                        .setParams(PassportParams.PassportParamsHelper.create(AppInfo.APP_ID, true, "passport_h5"))
                        .setUseWebView(true)
                        .build(),
                null);

        PackageManager packageManager = context.getPackageManager();
        // An empty result means no installed activity handles the deep link, so null is returned.
        return packageManager.queryIntentActivities(intent, 0).isEmpty() ? null : intent;
    }


    /**
     * Keys in b overwrite same-named keys from params.fillBundle; every value goes through
     * String.valueOf, so a null value becomes the text null.
     */
    public static Intent getDeepLinkWebPageIntent(PassportParams params, Bundle b) {
        Bundle args = new Bundle();
        params.fillBundle(args);
        if (b != null) {
            args.putAll(b);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        Map<String, String> stringMap = new HashMap<>();
        for (String key : args.keySet()) {
            stringMap.put(key, String.valueOf(args.get(key)));
        }
        // HashMap iteration gives the query parameters no fixed order.
        intent.setData(Uri.parse(UriUtil.appendQueryParams("xiaomiaccount://webview", stringMap)));
        return intent;
    }
}
