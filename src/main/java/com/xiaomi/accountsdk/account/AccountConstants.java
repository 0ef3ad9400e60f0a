package com.xiaomi.accountsdk.account;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The account server's addresses. The bases below are the hosts the code names. One setting, the
 * system property {@link #SERVER_PROPERTY} (for example {@code http://127.0.0.1:8080}), points every
 * server base at another server: {@link #resolve(String)} is applied to each address when a request
 * is sent, so the property may be set or changed after this class is loaded. Without it the named
 * hosts are kept.
 */
public final class AccountConstants {
    public static final String SERVER_PROPERTY = "account.server.base";

    public static final String ACCOUNT_DOMAIN = "https://account.example";
    public static final String URL_ACCOUNT_BASE = ACCOUNT_DOMAIN;
    public static final String ACCOUNT_BASE_URL = ACCOUNT_DOMAIN;
    public static final String ACCOUNT_URL_BASE = ACCOUNT_DOMAIN;
    public static final String URL_BASE = ACCOUNT_DOMAIN;
    public static final String BASE_URL = ACCOUNT_DOMAIN;
    public static final String baseUrl = ACCOUNT_DOMAIN;
    public static final String ACCOUNT_WEB_BASE_URL = ACCOUNT_DOMAIN;
    public static final String PASSPORT_URL_BASE = ACCOUNT_DOMAIN + "/pass";
    public static final String URL_PASSPORT_API_BASE = PASSPORT_URL_BASE;
    public static final String URL_CAPTCHA = ACCOUNT_DOMAIN + "/pass/getCode?icodeType=register";

    public static final String API_DOMAIN = "https://api.account.example";
    public static final String USER_API_URL_BASE = API_DOMAIN + "/pass";
    public static final String DEVICE_API_URL_BASE = API_DOMAIN;
    public static final String URL_ACCOUNT_API_BASE_SECURE = API_DOMAIN + "/pass";

    public static final String OAUTH_URL_BASE = ACCOUNT_DOMAIN + "/oauth2/";
    public static final String oauthBaseUrl = OAUTH_URL_BASE;

    public static final String URL_LOGIN = ACCOUNT_DOMAIN + "/pass/serviceLoginAuth2";
    public static final String URL_LOGIN_AUTH_STEP2 = ACCOUNT_DOMAIN + "/pass/loginStep2";
    public static final String URL_LOGIN_BY_PHONE_TICKET = ACCOUNT_DOMAIN + "/pass/loginByPhoneTicket";
    public static final String URL_SERVICE_LOGIN = ACCOUNT_DOMAIN + "/pass/serviceLogin";
    public static final String URL_LOGOUT_APP_BY_SERVICE_TOKEN = ACCOUNT_DOMAIN + "/pass/logoutApp";
    public static final String URL_LOGOUT_APP_BY_PASS_TOKEN = ACCOUNT_DOMAIN + "/pass/logoutAppByPassToken";

    public static final String H5_BASE_URL = ACCOUNT_DOMAIN + "/fe/service";
    public static final String PASSPORT_H5_URL = H5_BASE_URL + "/account";
    public static final String ACCOUNT_PAGE_URL = H5_BASE_URL + "/account";
    public static final String INVITE_PAGE_URL = H5_BASE_URL + "/family/invite";
    public static final String INVITE_ACCEPT_URL_PREFIX = H5_BASE_URL + "/family/accept";
    public static final String HELP_CENTER_URL = ACCOUNT_DOMAIN + "/helpcenter";
    public static final String URL_HELP_CENTER = HELP_CENTER_URL;
    public static final String TWO_FACTOR_AUTH_HELP_URL = HELP_CENTER_URL + "/faq/two-factor-auth";
    public static final String FIDO2_HELP_URL = HELP_CENTER_URL + "/faq/fido2";
    public static final String SUPPORTED_DEVICES_URL = HELP_CENTER_URL + "/supported-devices";
    public static final String URL_DATA_PRIVACY_DISCLOSURE = ACCOUNT_DOMAIN + "/about/privacy/disclosure";

    public static final String MAN_MACHINE_ACTION = "antispam";

    private static final Pattern SERVER = Pattern.compile("^https?://[^/?#]+", Pattern.CASE_INSENSITIVE);

    private AccountConstants() {
    }

    /**
     * The address that a request for {@code url} goes to: with {@link #SERVER_PROPERTY} set, its
     * scheme, host and port take the place of the URL's own; otherwise the URL is returned as given.
     */
    public static String resolve(String url) {
        String base = System.getProperty(SERVER_PROPERTY);
        if (base == null || base.isEmpty() || url == null) {
            return url;
        }
        Matcher matcher = SERVER.matcher(url);
        if (!matcher.find()) {
            return url;
        }
        return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + url.substring(matcher.end());
    }
}
