package network;

import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.CipherException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.request.SecureRequest;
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

    /** A POST of {@code params} with {@code cookies}; a refused request comes as the exception of its code. */
    public static HttpRequest.ResponseBody post(String url, Map<String, String> params, Map<String, String> cookies, boolean readBody)
            throws IOException, AccessDeniedException, AuthFailedException {
        return new HttpRequest.ResponseBody(SimpleRequest.postAsString(url, params, cookies, readBody));
    }

    /** A GET of {@code url} with {@code params} and {@code cookies}; a refused request comes as the exception of its code. */
    public static HttpRequest.ResponseBody get(String url, Map<String, String> params, Map<String, String> cookies, boolean readBody)
            throws IOException, AccessDeniedException, AuthFailedException {
        return new HttpRequest.ResponseBody(SimpleRequest.getAsString(url, params, cookies, readBody));
    }

    /** A POST of {@code params} signed with {@code security} ({@link SecureRequest}). */
    public static HttpRequest.ResponseBody fetchBody(String url, Map<String, String> params, Map<String, String> cookies,
                                                     boolean readBody, String security)
            throws IOException, AccessDeniedException, AuthFailedException, InvalidResponseException {
        Map<String, String> signed;
        try {
            signed = SecureRequest.signParams("POST", url, params, security);
        } catch (CipherException e) {
            throw new InvalidResponseException("request not signed: " + e.getMessage(), e);
        }
        return new HttpRequest.ResponseBody(SimpleRequest.postAsString(url, signed, cookies, readBody));
    }

    /**
     * An encrypted, signed POST ({@link SecureRequest}): the values of {@code params} go encrypted
     * with {@code cipher}, and the answer is decrypted and read as JSON.
     */
    public static HttpRequest.JsonResponse fetchJson(String url, Map<String, String> params, Map<String, String> cookies,
                                                     boolean readBody, String security, util.SecureCipher cipher)
            throws IOException, AccessDeniedException, AuthFailedException, InvalidResponseException {
        try {
            SimpleRequest.MapContent content = SecureRequest.postAsMap(url, params, cookies, readBody, security,
                    cipher.getCoder());
            return content == null ? null : new HttpRequest.JsonResponse(content);
        } catch (CipherException e) {
            throw new InvalidResponseException("request not encrypted or answer not decrypted: " + e.getMessage(), e);
        }
    }
}
