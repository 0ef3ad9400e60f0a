package com.xiaomi.accountsdk.account;

/**
 * Server addresses under the names some callers use; each is one of {@link AccountConstants}.
 */
public final class URLs {
    public static final String ACCOUNT_DOMAIN = AccountConstants.ACCOUNT_DOMAIN;
    public static final String URL_ACCOUNT_HELP_CENTER = AccountConstants.HELP_CENTER_URL;
    public static final String URL_ACCOUNT_OAUTH_BASE = AccountConstants.OAUTH_URL_BASE;
    public static final String URL_ACOUNT_API_BASE_SECURE = AccountConstants.URL_ACCOUNT_API_BASE_SECURE;

    private URLs() {
    }
}
