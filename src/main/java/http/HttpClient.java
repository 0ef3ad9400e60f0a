package http;

import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.SimpleRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import account.error.HttpException;
import exception.AuthFailedException;

/**
 * Sends the requests of {@link HttpRequest}'s package through {@link SimpleRequest}. Where a
 * caller handles only I/O failures, a refused request (401 or 403) comes as an {@link HttpException}.
 */
public final class HttpClient {
    private HttpClient() {
    }

    /** One GET of a request's address. */
    public static class Call {
        private final HttpRequest request;

        public Call(HttpRequest request) {
            this.request = request;
        }

        public HttpRequest.ResponseBody execute() throws IOException {
            try {
                return new HttpRequest.ResponseBody(SimpleRequest.getAsString(request.getUrl(), null, null, true));
            } catch (AccessDeniedException | AuthFailedException e) {
                throw new HttpException(e.responseCode, e.getMessage());
            }
        }
    }

    public static HttpRequest.StringContent getAsString(String url, Map<String, String> params, Map<String, String> headers,
                                                        Map<String, String> cookies, boolean readBody)
            throws IOException, AccessDeniedException, AuthFailedException {
        return new HttpRequest.StringContent(SimpleRequest.getAsString(url, params, cookies, headers, readBody, SimpleRequest.DEFAULT_TIMEOUT));
    }

    /**
     * A POST of {@code params} with cookies and headers; {@code urlParams} go in the address, and a
     * null timeout means the default one.
     */
    public static HttpRequest.StringContent postAsString(String url, Map<String, String> params, Map<String, String> cookies,
                                                         Map<String, String> headers, Map<String, String> urlParams,
                                                         boolean readBody, Integer timeoutMs) throws IOException {
        String target = url;
        String query = SimpleRequest.joinParams(urlParams);
        if (!query.isEmpty()) {
            target += (url.contains("?") ? "&" : "?") + query;
        }
        try {
            return new HttpRequest.StringContent(SimpleRequest.postAsString(target, params, cookies, headers, readBody,
                    timeoutMs == null ? SimpleRequest.DEFAULT_TIMEOUT : timeoutMs));
        } catch (AccessDeniedException | AuthFailedException e) {
            throw new HttpException(e.responseCode, e.getMessage());
        }
    }

    /** A POST of {@code params} with {@code cookies}. */
    public static HttpRequest.ResponseBody executeRequest(String url, Map<String, String> params, Map<String, String> cookies,
                                                          boolean readBody)
            throws IOException, AccessDeniedException, AuthFailedException {
        return new HttpRequest.ResponseBody(SimpleRequest.postAsString(url, params == null ? new HashMap<String, String>() : params,
                cookies, readBody));
    }
}
