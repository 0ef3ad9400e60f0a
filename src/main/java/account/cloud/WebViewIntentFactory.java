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
    public static Intent buildViewIntent(PassportParams passportParams, Bundle bundle) {
        Bundle bundle2 = new Bundle();
        passportParams.fillBundle(bundle2);
        if (bundle != null) {
            bundle2.putAll(bundle);
        }
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        HashMap hashMap = new HashMap();
        for (String str : bundle2.keySet()) {
            hashMap.put(str, String.valueOf(bundle2.get(str)));
        }
        intent.setData(Uri.parse(UriUtil.appendQueryParams("xiaomiaccount://webview", hashMap)));
        return intent;
    }

    public static Intent resolveH5Intent(Context context) {
        Intent buildViewIntent = buildViewIntent(new PassportParams.PassportParamsBuilder().setUrl(AccountConstants.PASSPORT_H5_URL).setHelper(PassportParams.PassportParamsHelper.create(AppInfo.DEFAULT, true, "passport_h5")).setLaunchedByUri(true).build(), null);
        if (!context.getPackageManager().queryIntentActivities(buildViewIntent, 0).isEmpty()) {
            return buildViewIntent;
        }
        return null;
    }

    public static Intent resolveH5IntentForUrl(Context context, String str) {
        Intent buildViewIntent = buildViewIntent(new PassportParams.PassportParamsBuilder().setUrl(str).setHelper(PassportParams.PassportParamsHelper.create(AppInfo.DEFAULT, true, "passport_h5")).setLaunchedByUri(true).build(), null);
        if (!context.getPackageManager().queryIntentActivities(buildViewIntent, 0).isEmpty()) {
            return buildViewIntent;
        }
        return null;
    }
}
