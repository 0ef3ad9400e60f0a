package com.xiaomi.accountsdk.guestaccount;

import java.io.IOException;
import java.util.Map;

/**
 * The HTTP client that the guest account manager sends its requests with: {@link #post} a POST of
 * parameters with cookies, {@link #get} a GET. A refused request is a response with status 401 or 403.
 */
public interface GuestAccountHttpRequester {

    /** A response: status, body, the "extension-pragma" header and the cookies it set (or null). */
    class Response {
        public final int status;
        public final String body;
        public final String extensionPragma;
        public final Map<String, String> cookies;

        public Response(int status, String body, String extensionPragma, Map<String, String> cookies) {
            this.status = status;
            this.body = body;
            this.extensionPragma = extensionPragma;
            this.cookies = cookies;
        }
    }

    Response post(String url, Map<String, String> params, Map<String, String> cookies) throws IOException;

    Response get(String url) throws IOException;
}
