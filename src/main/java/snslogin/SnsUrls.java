/*
 * Derives SNS endpoint URLs from two base URLs in AccountConstants when the class loads.
 * Account-site paths hang off the account base, some under an /sns prefix, while the token and
 * bind-info endpoints hang off the passport API base.
 */
package snslogin;

import com.xiaomi.accountsdk.account.AccountConstants;

public abstract class SnsUrls {
    public static final String accessTokenUrl;
    public static final String accountBaseUrl;
    public static final String bindAuthUrl;
    public static final String bindFinishUrl;
    public static final String bindInfoUrl;
    public static final String deleteAccessTokenUrl;
    public static final String passportBaseUrl;
    public static final String serviceLoginUrl;
    private static final String snsBaseUrl;

    static {
        accountBaseUrl = AccountConstants.URL_ACCOUNT_BASE;
        // Qualified reads like SnsUrls.accountBaseUrl are not checked for definite assignment, so
        // moving this above the base assignment would silently read null; the bind URLs likewise
        // need snsBaseUrl first.
        snsBaseUrl = SnsUrls.accountBaseUrl + "/sns";
        bindFinishUrl = SnsUrls.snsBaseUrl + "/bind/finish";
        serviceLoginUrl = SnsUrls.accountBaseUrl + "/serviceLogin";
        bindAuthUrl = SnsUrls.snsBaseUrl + "/bind/auth";
        passportBaseUrl = AccountConstants.URL_PASSPORT_API_BASE;
        deleteAccessTokenUrl = SnsUrls.passportBaseUrl + "/user/accessToken/full/delete";
        accessTokenUrl = SnsUrls.passportBaseUrl + "/user/accessToken";
        bindInfoUrl = SnsUrls.passportBaseUrl + "/user/sns/bindInfo";
    }
}
