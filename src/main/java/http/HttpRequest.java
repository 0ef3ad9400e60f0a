package http;

import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.SimpleRequest;

import java.io.IOException;
import java.util.Map;

import exception.AuthFailedException;

/**
 * Requests to the account server in the form this package's callers use; each goes through
 * {@link SimpleRequest}. An instance names the address of one request that {@link HttpClient.Call}
 * sends.
 */
public class HttpRequest {
    private String url;

    public static class StringContent extends SimpleRequest.StringContent {
        public StringContent(SimpleRequest.StringContent content) {
            super(content);
        }
    }

    public static class ResponseBody extends SimpleRequest.StringContent {
        public ResponseBody(SimpleRequest.StringContent content) {
            super(content);
        }
    }

    public static class StreamContent extends SimpleRequest.StreamContent {
        public StreamContent(SimpleRequest.StreamContent content) {
            super(content);
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /** A GET with the given query, headers and cookies, and a timeout in milliseconds. */
    public static StringContent getAsString(String url, Map<String, String> params, Map<String, String> headers,
                                            Map<String, String> cookies, boolean readBody, int timeoutMs)
            throws IOException, AccessDeniedException, AuthFailedException {
        return new StringContent(SimpleRequest.getAsString(url, params, cookies, headers, readBody, timeoutMs));
    }

    public static StreamContent get(String url, Map<String, String> params, Map<String, String> cookies)
            throws IOException, AccessDeniedException, AuthFailedException {
        return new StreamContent(SimpleRequest.getAsStream(url, params, cookies));
    }

    public static StreamContent requestStream(String url, Map<String, String> params, Map<String, String> cookies)
            throws IOException, AccessDeniedException, AuthFailedException {
        return get(url, params, cookies);
    }
}
