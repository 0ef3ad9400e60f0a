/*
 * Holds constant account-service URLs, each made by appending a fixed path to a base from
 * AccountConstants; forgetPasswordUrl uses the web base, and the three voice-code URLs differ only
 * in their icodeType query value.
 */
package com.xiaomi.passport;

import com.xiaomi.accountsdk.account.AccountConstants;

public abstract class AccountUrls {
    public static final String BASE_URL = AccountConstants.ACCOUNT_BASE_URL;
    public static final String forgetPasswordUrl = AccountConstants.ACCOUNT_WEB_BASE_URL + "/forgetPassword";
    public static final String guideUrl = AccountConstants.ACCOUNT_BASE_URL + "/fe/service/boot/guide";
    public static final String registerVoiceCodeUrl = AccountConstants.ACCOUNT_BASE_URL + "/pass/getCode/voice?icodeType=register";
    public static final String loginVoiceCodeUrl = AccountConstants.ACCOUNT_BASE_URL + "/pass/getCode/voice?icodeType=login";
    public static final String antispamVoiceCodeUrl = AccountConstants.ACCOUNT_BASE_URL + "/pass/getCode/voice?icodeType=antispam";
}
