package e7;

import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.SimpleRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import account.error.HttpException;
import exception.AuthFailedException;
import f7.CtaChecker;

/**
 * Requests to the account server in the form this package's callers use; each goes through
 * {@link SimpleRequest}, which also holds the consent gate that {@link #addChecker} adds to.
 */
public final class HttpRequest {
    private HttpRequest() {
    }

    public static class StringContent extends SimpleRequest.StringContent {
        StringContent(SimpleRequest.StringContent content) {
            super(content);
        }
    }

    public static class ResponseBody extends SimpleRequest.StringContent {
        public ResponseBody(SimpleRequest.StringContent content) {
            super(content);
        }
    }

    public static class StreamContent extends SimpleRequest.StreamContent {
        StreamContent(SimpleRequest.StreamContent content) {
            super(content);
        }
    }

    /** An opened answer whose body is read as a stream. */
    public static class Response extends SimpleRequest.StreamContent {
        Response(SimpleRequest.StreamContent content) {
            super(content);
        }

        public InputStream openStream() {
            return getStream();
        }
    }

    public static void addChecker(CtaChecker checker) {
        SimpleRequest.addChecker(checker);
    }

    public static StringContent getAsString(String url, Map<String, String> params, Map<String, String> cookies, boolean readBody)
            throws IOException, AccessDeniedException, AuthFailedException {
        return new StringContent(SimpleRequest.getAsString(url, params, cookies, readBody));
    }

    public static StreamContent getAsStream(String url, Map<String, String> params, Map<String, String> cookies)
            throws IOException, AccessDeniedException, AuthFailedException {
        return new StreamContent(SimpleRequest.getAsStream(url, params, cookies));
    }

    /** Opens {@code url} for reading; a refused request is an {@link HttpException} here. */
    public static Response open(String url, Map<String, String> params, Map<String, String> cookies) throws IOException {
        try {
            return new Response(SimpleRequest.getAsStream(url, params, cookies));
        } catch (AccessDeniedException | AuthFailedException e) {
            throw new HttpException(e.responseCode, e.getMessage());
        }
    }
}
