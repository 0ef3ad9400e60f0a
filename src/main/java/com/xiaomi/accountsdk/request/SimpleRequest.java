package com.xiaomi.accountsdk.request;

import com.xiaomi.accountsdk.account.AccountConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import account.error.HttpException;
import f7.CtaChecker;

/**
 * Sends one HTTP request to the account server and reads its answer. Parameters go in the query of
 * a GET and as a form body of a POST; cookies go in one Cookie header. A 401 answer becomes
 * {@link AuthenticationFailureException}, a 403 {@link AccessDeniedException}, any other answer but
 * 200 an {@link HttpException}. Each address passes through {@link AccountConstants#resolve}. No
 * request is sent while a registered {@link CtaChecker} refuses the network.
 */
public class SimpleRequest {
    public static final int DEFAULT_TIMEOUT = 30000;

    private static final List<CtaChecker> CHECKERS = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Adds a consent gate that every later request must pass. */
    public static void addChecker(CtaChecker checker) {
        if (checker != null && !CHECKERS.contains(checker)) {
            CHECKERS.add(checker);
        }
    }

    /** A text answer with its headers. */
    public static class StringContent {
        private final String body;
        private final Map<String, String> headers;

        public StringContent(String body, Map<String, String> headers) {
            this.body = body;
            this.headers = headers == null ? Collections.<String, String>emptyMap() : headers;
        }

        /** Copies another answer, for the request layers that hand out their own answer types. */
        public StringContent(StringContent other) {
            this(other.body, other.headers);
        }

        public String getBody() {
            return body;
        }

        /** The body, under the name some callers read it by. */
        public String getContent() {
            return body;
        }

        /** Always 200: any other status ends in an exception. */
        public int getStatusCode() {
            return HttpURLConnection.HTTP_OK;
        }

        public String getHeader(String name) {
            return findHeader(headers, name);
        }

        public Map<String, String> getHeaders() {
            return headers;
        }

        public java.util.Set<String> getHeaderNames() {
            return headers.keySet();
        }

        @Override
        public String toString() {
            return "StringContent{headers=" + headers + ", body=" + body + "}";
        }
    }

    /** A JSON object answer, read into maps, lists and plain values. */
    public static class MapContent {
        private final Map<String, Object> body;
        private final Map<String, String> headers;

        public MapContent(Map<String, Object> body, Map<String, String> headers) {
            this.body = body;
            this.headers = headers == null ? Collections.<String, String>emptyMap() : headers;
        }

        public Object getFromBody(String key) {
            return body.get(key);
        }

        public Map<String, Object> getBody() {
            return body;
        }

        public String getHeader(String name) {
            return findHeader(headers, name);
        }

        @Override
        public String toString() {
            return "MapContent{headers=" + headers + ", body=" + body + "}";
        }
    }

    /** An answer left as a stream for the caller to read and close. */
    public static class StreamContent {
        private final InputStream stream;
        private final Map<String, String> headers;

        public StreamContent(InputStream stream, Map<String, String> headers) {
            this.stream = stream;
            this.headers = headers == null ? Collections.<String, String>emptyMap() : headers;
        }

        public StreamContent(StreamContent other) {
            this(other.stream, other.headers);
        }

        public InputStream getStream() {
            return stream;
        }

        public String getHeader(String name) {
            return findHeader(headers, name);
        }

        public void close() {
            closeStream();
        }

        public void closeStream() {
            try {
                stream.close();
            } catch (IOException ignored) {
                // nothing left to release
            }
        }
    }

    private static String findHeader(Map<String, String> headers, String name) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(name)) {
                return entry.getValue();
            }
        }
        return null;
    }

    public static StringContent getAsString(String url, Map<String, String> params, Map<String, String> cookies, boolean readBody)
            throws IOException, AccessDeniedException, AuthenticationFailureException {
        return getAsString(url, params, cookies, null, readBody, DEFAULT_TIMEOUT);
    }

    public static StringContent getAsString(String url, Map<String, String> params, Map<String, String> cookies,
                                            Map<String, String> headers, boolean readBody, int timeoutMs)
            throws IOException, AccessDeniedException, AuthenticationFailureException {
        return asString(open("GET", url, params, cookies, headers, timeoutMs), readBody);
    }

    public static StringContent postAsString(String url, Map<String, String> params, Map<String, String> cookies, boolean readBody)
            throws IOException, AccessDeniedException, AuthenticationFailureException {
        return postAsString(url, params, cookies, null, readBody, DEFAULT_TIMEOUT);
    }

    public static StringContent postAsString(String url, Map<String, String> params, Map<String, String> cookies,
                                             Map<String, String> headers, boolean readBody, int timeoutMs)
            throws IOException, AccessDeniedException, AuthenticationFailureException {
        return asString(open("POST", url, params, cookies, headers, timeoutMs), readBody);
    }

    public static MapContent getAsMap(String url, Map<String, String> params, Map<String, String> cookies, boolean readBody)
            throws IOException, AccessDeniedException, AuthenticationFailureException {
        return convertStringToMap(getAsString(url, params, cookies, readBody));
    }

    public static MapContent postAsMap(String url, Map<String, String> params, Map<String, String> cookies, boolean readBody)
            throws IOException, AccessDeniedException, AuthenticationFailureException {
        return convertStringToMap(postAsString(url, params, cookies, readBody));
    }

    public static StreamContent getAsStream(String url, Map<String, String> params, Map<String, String> cookies)
            throws IOException, AccessDeniedException, AuthenticationFailureException {
        HttpURLConnection connection = open("GET", url, params, cookies, null, DEFAULT_TIMEOUT);
        return new StreamContent(connection.getInputStream(), readHeaders(connection));
    }

    /** The map form of a JSON object answer; null for no answer or no body. */
    public static MapContent convertStringToMap(StringContent content) throws IOException {
        if (content == null || content.getBody() == null) {
            return null;
        }
        try {
            return new MapContent(jsonToMap(new JSONObject(content.getBody())), content.getHeaders());
        } catch (JSONException e) {
            throw new IOException("response is not a json object: " + content.getBody(), e);
        }
    }

    public static Map<String, Object> jsonToMap(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, jsonToObject(json.opt(key)));
        }
        return map;
    }

    private static Object jsonToObject(Object value) {
        if (value instanceof JSONObject) {
            return jsonToMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(jsonToObject(array.opt(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    /** k1=v1&k2=v2 with both sides URL-encoded; null values are left out. */
    public static String joinParams(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return builder.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static HttpURLConnection open(String method, String url, Map<String, String> params, Map<String, String> cookies,
                                          Map<String, String> headers, int timeoutMs)
            throws IOException, AccessDeniedException, AuthenticationFailureException {
        if (url == null) {
            throw new IllegalArgumentException("url should not be null");
        }
        for (CtaChecker checker : CHECKERS) {
            if (!checker.check()) {
                throw new IOException("network is disabled until the user agreement is accepted");
            }
        }
        String query = joinParams(params);
        String target = AccountConstants.resolve(url);
        if ("GET".equals(method) && !query.isEmpty()) {
            target += (target.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        connection.setUseCaches(false);
        if (cookies != null && !cookies.isEmpty()) {
            StringBuilder cookie = new StringBuilder();
            for (Map.Entry<String, String> entry : cookies.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                if (cookie.length() > 0) {
                    cookie.append("; ");
                }
                cookie.append(entry.getKey()).append('=').append(entry.getValue());
            }
            connection.setRequestProperty("Cookie", cookie.toString());
        }
        String userAgent = com.xiaomi.accountsdk.account.AccountSdkConfig.getUserAgent();
        if (userAgent != null) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        if ("POST".equals(method)) {
            byte[] body = query.getBytes(StandardCharsets.UTF_8);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        int code = connection.getResponseCode();
        if (code == HttpURLConnection.HTTP_OK) {
            return connection;
        }
        String message = connection.getResponseMessage();
        connection.disconnect();
        if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
            throw new AuthenticationFailureException(code, "authentication failure for " + url + ": " + message);
        }
        if (code == HttpURLConnection.HTTP_FORBIDDEN) {
            throw new AccessDeniedException(code, "access denied for " + url + ": " + message);
        }
        throw new HttpException(code, "unexpected response " + code + " for " + url + ": " + message);
    }

    private static Map<String, String> readHeaders(HttpURLConnection connection) {
        Map<String, String> headers = new HashMap<>();
        for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
            if (entry.getKey() != null && !entry.getValue().isEmpty()) {
                headers.put(entry.getKey(), entry.getValue().get(0));
            }
        }
        return headers;
    }

    private static StringContent asString(HttpURLConnection connection, boolean readBody) throws IOException {
        try {
            Map<String, String> headers = readHeaders(connection);
            if (!readBody) {
                return new StringContent(null, headers);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return new StringContent(out.toString("UTF-8"), headers);
            }
        } finally {
            connection.disconnect();
        }
    }
}
