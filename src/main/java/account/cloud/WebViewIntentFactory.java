/*
 * Builds implicit VIEW intents for the webview uri, flattening all passport parameters and extras
 * into query parameters of that uri. The two resolve methods build such an intent for the passport
 * H5 url constant or for a given url. They return it only when some activity on the device can
 * handle it, and null otherwise.
 */
package account.cloud;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;

import com.xiaomi.accountsdk.account.AccountConstants;
import com.xiaomi.passport.utils.AppInfo;
import com.xiaomi.passport.utils.UriUtil;

import j8.PassportParams;

public abstract class WebViewIntentFactory {
    // Carries all params as query parameters of the webview uri
    public static Intent buildViewIntent(PassportParams passportParams, Bundle extras) {
        Bundle params = new Bundle();
        passportParams.fillBundle(params);
        if (extras != null) {
            // Extras are added after the passport params, so a key present in both takes the value
            // from extras.
            params.putAll(extras);
        }
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        HashMap queryParams = new HashMap();
        for (String key : params.keySet()) {
            // Each value is turned into text with String.valueOf, so a null becomes "null" and
            // arrays or nested bundles become their toString form; the original types are lost.
            queryParams.put(key, String.valueOf(params.get(key)));
        }
        intent.setData(Uri.parse(UriUtil.appendQueryParams("xiaomiaccount://webview", queryParams)));
        return intent;
    }

    public static Intent resolveH5Intent(Context context) {
        Intent intent = buildViewIntent(new PassportParams.PassportParamsBuilder().setUrl(AccountConstants.PASSPORT_H5_URL).setHelper(PassportParams.PassportParamsHelper.create(AppInfo.DEFAULT, true, "passport_h5")).setLaunchedByUri(true).build(), null);
        // With flags 0, every matching activity is listed; an empty list means nothing can open
        // the uri, so null is returned.
        if (!context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            return intent;
        }
        return null;
    }

    public static Intent resolveH5IntentForUrl(Context context, String url) {
        // Same as resolveH5Intent but for any url, with the same helper tag and launched-by-uri
        // flag.
        Intent intent = buildViewIntent(new PassportParams.PassportParamsBuilder().setUrl(url).setHelper(PassportParams.PassportParamsHelper.create(AppInfo.DEFAULT, true, "passport_h5")).setLaunchedByUri(true).build(), null);
        if (!context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            return intent;
        }
        return null;
    }
}
