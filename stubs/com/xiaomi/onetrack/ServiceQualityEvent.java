/*
 * Stand-in for the OneTrack analytics SDK's ServiceQualityEvent (outside code that can't be had): one
 * network request's outcome as the tracker records it.
 */
package com.xiaomi.onetrack;

import java.util.HashMap;
import java.util.Map;

public class ServiceQualityEvent {
    public enum ResultType {
        SUCCESS, FAILED, TIMEOUT
    }

    public final String scheme;
    public final String host;
    public final String path;
    public final Map<String, Object> extraParams;
    public final Integer responseCode;
    public final ResultType resultType;
    public final Long requestTimestamp;
    public final Integer retryCount;
    public final Long duration;
    public final String exceptionTag;

    private ServiceQualityEvent(Builder b) {
        scheme = b.scheme;
        host = b.host;
        path = b.path;
        extraParams = b.extraParams;
        responseCode = b.responseCode;
        resultType = b.resultType;
        requestTimestamp = b.requestTimestamp;
        retryCount = b.retryCount;
        duration = b.duration;
        exceptionTag = b.exceptionTag;
    }

    /** The event as the key-value parameters the tracker records. */
    Map<String, Object> toParams() {
        Map<String, Object> params = new HashMap<>();
        if (extraParams != null) {
            params.putAll(extraParams);
        }
        params.put("scheme", scheme);
        params.put("host", host);
        params.put("path", path);
        params.put("response_code", responseCode);
        params.put("result_type", resultType);
        params.put("request_timestamp", requestTimestamp);
        params.put("retry_count", retryCount);
        params.put("duration", duration);
        params.put("exception_tag", exceptionTag);
        return params;
    }

    public static class Builder {
        private String scheme;
        private String host;
        private String path;
        private Map<String, Object> extraParams;
        private Integer responseCode;
        private ResultType resultType;
        private Long requestTimestamp;
        private Integer retryCount;
        private Long duration;
        private String exceptionTag;

        public Builder setScheme(String scheme) {
            this.scheme = scheme;
            return this;
        }

        public Builder setHost(String host) {
            this.host = host;
            return this;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public Builder setExtraParams(Map<String, Object> extraParams) {
            this.extraParams = extraParams;
            return this;
        }

        public Builder setResponseCode(int responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        public Builder setResultType(ResultType resultType) {
            this.resultType = resultType;
            return this;
        }

        public Builder setRequestTimestamp(long requestTimestamp) {
            this.requestTimestamp = requestTimestamp;
            return this;
        }

        public Builder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setExceptionTag(String exceptionTag) {
            this.exceptionTag = exceptionTag;
            return this;
        }

        public ServiceQualityEvent build() {
            return new ServiceQualityEvent(this);
        }
    }
}
