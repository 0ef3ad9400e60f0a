/*
 * Builds and opens risk web pages. buildRiskUrl runs a URL through LocaleUtils normalization and
 * then localization for the activity. openRiskPage wraps a URL in PassportParams with default
 * request options and starts the web view intent on the activity's display.
 */
package account.risk;

import android.app.Activity;
import android.text.TextUtils;

import com.xiaomi.account.DisplayContainerUtils;

import account.util.LocaleUtils;

import account.cloud.PassportWebViewIntents;

import j8.PassportParams;

public abstract class RiskPageUtils {

    /**
     * create the destination {@code url} with given {@code safePageUrl}.
     *
     * @param context     the Context
     * @param safePageUrl the page url
     * @return the destination {@code url}
     */
    public static String buildRiskUrl(Activity context, String safePageUrl) {
        // A null or empty URL throws IllegalArgumentException at once instead of yielding a blank
        // URL.
        if (TextUtils.isEmpty(safePageUrl)) {
            throw new IllegalArgumentException("url invalid");
        }
        // Normalization comes first, so localization works on the normalized form.
        String raw = LocaleUtils.normalizeUrl(safePageUrl);
        raw = LocaleUtils.localizeUrl(context, raw);
        return raw;
    }

    public static void openRiskPage(Activity activity, String url) {
        // Both arguments are checked first; an empty url or a null activity throws
        // IllegalArgumentException before any intent is built.
        if (TextUtils.isEmpty(url) || activity == null) {
            throw new IllegalArgumentException("params invalid");
        }
        PassportParams passportParams = new PassportParams.PassportParamsBuilder()
                .setUrl(url)
                .setRequestOptions(PassportParams.RequestOptionsParams
                        .createDefault()).build();
        DisplayContainerUtils.startActivityOnDisplay(activity, PassportWebViewIntents.createWebViewIntent(activity, passportParams));
    }

}
