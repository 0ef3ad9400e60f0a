package network;

import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.SimpleRequest;

import java.io.IOException;
import java.util.Map;

import account.error.HttpException;
import exception.AuthFailedException;

/**
 * Sends this package's requests through {@link SimpleRequest}. Where a caller does not handle a
 * denied request, the 403 comes as an {@link HttpException}.
 */
public final class HttpClient {
    private HttpClient() {
    }

    public static HttpRequest.Response getAsMap(String url, Map<String, String> params, Map<String, String> cookies, boolean readBody)
            throws IOException, AccessDeniedException, AuthFailedException {
        return HttpRequest.toResponse(SimpleRequest.getAsMap(url, params, cookies, readBody));
    }

    public static HttpRequest.ResponseBody httpGet(String url, Map<String, String> params, Map<String, String> cookies, boolean readBody)
            throws IOException, AuthFailedException {
        try {
            return new HttpRequest.ResponseBody(SimpleRequest.getAsString(url, params, cookies, readBody));
        } catch (AccessDeniedException e) {
            throw new HttpException(e.responseCode, e.getMessage());
        }
    }

    public static HttpRequest.ResponseBody httpPost(String url, Map<String, String> params, Map<String, String> cookies, boolean readBody)
            throws IOException, AuthFailedException {
        try {
            return new HttpRequest.ResponseBody(SimpleRequest.postAsString(url, params, cookies, readBody));
        } catch (AccessDeniedException e) {
            throw new HttpException(e.responseCode, e.getMessage());
        }
    }
}
