package account.http;

import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.SimpleRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import account.util.RequestParams;
import exception.AuthFailedException;

/**
 * Plain (unsigned) requests of the cloud helpers, and their answer types. The second set of
 * parameters of each call goes as cookies. Requests go through {@link SimpleRequest}.
 */
public final class HttpRequest {
    private HttpRequest() {
    }

    /** An answer's text. */
    public static class ResponseBody extends SimpleRequest.StringContent {
        public ResponseBody(SimpleRequest.StringContent content) {
            super(content);
        }

        public String getText() {
            return getBody();
        }
    }

    /** A JSON object answer read into maps, lists and plain values. */
    public static class ResponseMap extends HashMap<String, Object> {
        public ResponseMap(Map<String, Object> body) {
            super(body);
        }

        static ResponseMap of(SimpleRequest.MapContent content) {
            return content == null ? null : new ResponseMap(content.getBody());
        }
    }

    public static ResponseMap getMap(String url, RequestParams params, RequestParams cookies, boolean readBody)
            throws IOException, AccessDeniedException, AuthFailedException {
        return ResponseMap.of(SimpleRequest.getAsMap(url, toMap(params), toMap(cookies), readBody));
    }

    public static ResponseBody getBody(String url, RequestParams params, RequestParams cookies, boolean readBody)
            throws IOException, AccessDeniedException, AuthFailedException {
        return body(SimpleRequest.getAsString(url, toMap(params), toMap(cookies), readBody));
    }

    public static ResponseBody postBody(String url, RequestParams params, RequestParams cookies, boolean readBody)
            throws IOException, AccessDeniedException, AuthFailedException {
        return body(SimpleRequest.postAsString(url, toMap(params), toMap(cookies), readBody));
    }

    static ResponseBody body(SimpleRequest.StringContent content) {
        return content == null ? null : new ResponseBody(content);
    }

    static Map<String, String> toMap(RequestParams params) {
        return params == null ? null : params.toMap();
    }
}
