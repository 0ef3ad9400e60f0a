package account.http;

import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.CipherException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.request.SecureRequest;
import com.xiaomi.accountsdk.request.SimpleRequest;

import java.io.IOException;
import java.util.Map;

import account.util.RequestParams;
import exception.AuthFailedException;
import lombok.SneakyThrows;

/**
 * Requests for a signed-in account's service: the parameters are signed with the service token's
 * security ({@link SecureRequest}) and the second set of parameters goes as cookies. The plain
 * forms POST, the "Alt" forms GET. A request the server denies (403) or whose token it refuses
 * (401) ends in {@link AccessDeniedException} or {@link AuthFailedException}, which the callers
 * catch where they refresh the token; a request that can't be signed is an
 * {@link InvalidResponseException}.
 */
public final class ServiceRequest {
    private ServiceRequest() {
    }

    @SneakyThrows({AccessDeniedException.class, AuthFailedException.class})
    public static HttpRequest.ResponseBody executeBody(String url, RequestParams params, RequestParams cookies, boolean readBody,
                                                       String security) throws IOException, InvalidResponseException {
        return HttpRequest.body(SimpleRequest.postAsString(url, sign("POST", url, params, security), HttpRequest.toMap(cookies), readBody));
    }

    @SneakyThrows({AccessDeniedException.class, AuthFailedException.class})
    public static HttpRequest.ResponseBody executeBodyAlt(String url, RequestParams params, RequestParams cookies, boolean readBody,
                                                          String security) throws IOException, InvalidResponseException {
        return HttpRequest.body(SimpleRequest.getAsString(url, sign("GET", url, params, security), HttpRequest.toMap(cookies), readBody));
    }

    @SneakyThrows({AccessDeniedException.class, AuthFailedException.class})
    public static HttpRequest.ResponseMap executeMap(String url, RequestParams params, RequestParams cookies, boolean readBody,
                                                     String security) throws IOException, InvalidResponseException {
        return HttpRequest.ResponseMap.of(SimpleRequest.postAsMap(url, sign("POST", url, params, security), HttpRequest.toMap(cookies), readBody));
    }

    @SneakyThrows({AccessDeniedException.class, AuthFailedException.class})
    public static HttpRequest.ResponseMap executeMapAlt(String url, RequestParams params, RequestParams cookies, boolean readBody,
                                                        String security) throws IOException, InvalidResponseException {
        return HttpRequest.ResponseMap.of(SimpleRequest.getAsMap(url, sign("GET", url, params, security), HttpRequest.toMap(cookies), readBody));
    }

    /** A signed POST that also sends {@code headers} as request headers; {@code timeoutMs} null keeps the default. */
    @SneakyThrows({AccessDeniedException.class, AuthFailedException.class})
    public static HttpRequest.ResponseMap executeWithCookie(String url, RequestParams params, RequestParams cookies, boolean readBody,
                                                            String security, Integer timeoutMs, RequestParams headers)
            throws IOException, InvalidResponseException {
        return HttpRequest.ResponseMap.of(SimpleRequest.convertStringToMap(SimpleRequest.postAsString(url, sign("POST", url, params, security),
                HttpRequest.toMap(cookies), HttpRequest.toMap(headers), readBody,
                timeoutMs == null ? SimpleRequest.DEFAULT_TIMEOUT : timeoutMs)));
    }

    private static Map<String, String> sign(String method, String url, RequestParams params, String security)
            throws InvalidResponseException {
        try {
            return SecureRequest.signParams(method, url, HttpRequest.toMap(params), security);
        } catch (CipherException e) {
            throw new InvalidResponseException("request not signed: " + e.getMessage(), e);
        }
    }
}
