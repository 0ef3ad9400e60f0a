package account.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;

/**
 * The user's locale as the account server's requests and pages take it: the "_locale" parameter.
 */
public abstract class LocaleUtils {
    private static final String PARAM_LOCALE = "_locale";

    public static Map<String, String> getLocaleParams() {
        return Collections.singletonMap(PARAM_LOCALE, app.util.LocaleUtils.getLocaleString(Locale.getDefault()));
    }

    /**
     * A url without a scheme gets https; the url is trimmed.
     */
    public static String normalizeUrl(String url) {
        String trimmed = url.trim();
        return Uri.parse(trimmed).getScheme() == null ? "https://" + trimmed : trimmed;
    }

    /**
     * The url with the locale of the context's configuration, unless it already names one.
     */
    public static String localizeUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        if (!TextUtils.isEmpty(uri.getQueryParameter(PARAM_LOCALE))) {
            return url;
        }
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return uri.buildUpon().appendQueryParameter(PARAM_LOCALE, app.util.LocaleUtils.getLocaleString(locale))
                .build().toString();
    }
}
