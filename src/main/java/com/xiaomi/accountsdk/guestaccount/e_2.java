package com.xiaomi.accountsdk.guestaccount;

import java.io.IOException;
import java.util.Map;

/**
 * The HTTP client that the guest account manager sends its requests with: {@link #a} a POST of
 * parameters with cookies, {@link #b} a GET. A refused request is a response with status 401 or 403.
 */
public interface e_2 {

    /** A response: status, body, the "extension-pragma" header and the cookies it set (or null). */
    class a_2 {
        public final int status;
        public final String body;
        public final String extensionPragma;
        public final Map<String, String> cookies;

        public a_2(int status, String body, String extensionPragma, Map<String, String> cookies) {
            this.status = status;
            this.body = body;
            this.extensionPragma = extensionPragma;
            this.cookies = cookies;
        }
    }

    a_2 a(String url, Map<String, String> params, Map<String, String> cookies) throws IOException;

    a_2 b(String url) throws IOException;
}
