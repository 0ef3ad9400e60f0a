package network;

import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.SimpleRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import exception.AuthFailedException;

/**
 * The answer types of this package's requests, and a POST that gives no answer (null) when the
 * request fails. Requests go through {@link SimpleRequest}.
 */
public final class HttpRequest {
    private HttpRequest() {
    }

    public static class ResponseBody extends SimpleRequest.StringContent {
        public ResponseBody(SimpleRequest.StringContent content) {
            super(content);
        }
    }

    /** An answer read into plain string values. */
    public static class Response {
        private final Map<String, String> content;

        public Response(Map<String, String> content) {
            this.content = content;
        }

        public Map<String, String> getContent() {
            return content;
        }
    }

    /** A JSON object answer, read into maps, lists and plain values. */
    public static class JsonResponse {
        private final SimpleRequest.MapContent content;

        public JsonResponse(SimpleRequest.MapContent content) {
            this.content = content;
        }

        public Object getValue(String key) {
            return content.getFromBody(key);
        }
    }

    /** POSTs {@code params}; null when the request fails or is refused. */
    public static ResponseBody post(String url, Map<String, String> params, Map<String, String> cookies, boolean readBody) {
        try {
            return new ResponseBody(SimpleRequest.postAsString(url, params, cookies, readBody));
        } catch (IOException | AccessDeniedException | AuthFailedException e) {
            return null;
        }
    }

    static Response toResponse(SimpleRequest.MapContent content) {
        if (content == null) {
            return null;
        }
        Map<String, String> values = new HashMap<>();
        for (Map.Entry<String, Object> entry : content.getBody().entrySet()) {
            values.put(entry.getKey(), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
        }
        return new Response(values);
    }
}
