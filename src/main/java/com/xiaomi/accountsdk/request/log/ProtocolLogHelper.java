package com.xiaomi.accountsdk.request.log;

import com.xiaomi.accountsdk.request.SimpleRequest;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import common.Logger;

/**
 * Logs server requests and their responses through {@link Logger#logRequest}. The values of the
 * keys named at the request are masked in its parameters and cookies.
 */
public class ProtocolLogHelper {

    public static RequestLog newRequestLog(String url, HttpMethod method) {
        return new RequestLog(url, method, null);
    }

    public static RequestLog newRequestLog(String url, HttpMethod method, String[] maskedKeys) {
        return new RequestLog(url, method, maskedKeys);
    }

    public static ResponseLog newResponseLog(String url) {
        return new ResponseLog(url);
    }

    public static class RequestLog {
        private final Set<String> mMaskedKeys = new HashSet<>();
        private final StringBuilder mText;

        RequestLog(String url, HttpMethod method, String[] maskedKeys) {
            mText = new StringBuilder("request ").append(method).append(' ').append(url);
            if (maskedKeys != null) {
                mMaskedKeys.addAll(Arrays.asList(maskedKeys));
            }
        }

        public RequestLog paramOrNull(Map<String, String> params) {
            return append("params", params);
        }

        public RequestLog cookieWithMaskOrNull(Map<String, String> cookies) {
            return append("cookies", cookies);
        }

        private RequestLog append(String name, Map<String, String> values) {
            if (values == null) {
                return this;
            }
            mText.append(' ').append(name).append("={");
            boolean first = true;
            for (Map.Entry<String, String> entry : values.entrySet()) {
                if (!first) {
                    mText.append(", ");
                }
                first = false;
                mText.append(entry.getKey()).append('=')
                        .append(mMaskedKeys.contains(entry.getKey()) ? "***" : entry.getValue());
            }
            mText.append('}');
            return this;
        }

        public void log() {
            Logger.logRequest(new Logger.RequestLog(mText.toString()));
        }
    }

    public static class ResponseLog {
        private final StringBuilder mText;

        ResponseLog(String url) {
            mText = new StringBuilder("response ").append(url);
        }

        public ResponseLog stringResponseOrNull(SimpleRequest.StringContent content) {
            if (content != null) {
                mText.append(" body=").append(content.getBody());
            }
            return this;
        }

        public ResponseLog streamResponseOrNull(SimpleRequest.StreamContent content) {
            if (content != null) {
                mText.append(" stream");
            }
            return this;
        }

        public void log() {
            Logger.logRequest(new Logger.RequestLog(mText.toString()));
        }
    }
}
