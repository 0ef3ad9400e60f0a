/*
 * Holds the package-private preference endpoint URL, built on the account base URL.
 */
package com.xiaomi.passport.utils;

import com.xiaomi.accountsdk.account.AccountConstants;

public abstract class PreferencePaths {
    static final String preferencePath = AccountConstants.URL_ACCOUNT_BASE + "/pass/preference";
}
