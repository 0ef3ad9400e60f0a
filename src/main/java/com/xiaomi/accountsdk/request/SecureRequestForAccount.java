package com.xiaomi.accountsdk.request;

import com.xiaomi.accountsdk.utils.AESCoder;

import java.io.IOException;
import java.util.Map;

/** The encrypted requests of {@link SecureRequest} under the name the account's callers use. */
public final class SecureRequestForAccount {
    private SecureRequestForAccount() {
    }

    public static SimpleRequest.MapContent postAsMap(String url, Map<String, String> params, Map<String, String> cookies,
                                                     boolean readBody, String security, AESCoder coder)
            throws IOException, AccessDeniedException, AuthenticationFailureException, CipherException {
        return SecureRequest.postAsMap(url, params, cookies, readBody, security, coder);
    }
}
