package metrics.stats;

/**
 * One network request's outcome as NetworkStatsReporter hands it to the tracker. status: 0 = success,
 * 1 = failed, 2 = timeout.
 */
public class NetworkEvent {
    public final String url;
    public final int status;
    public final int responseCode;
    public final long requestTimestamp;
    public final int retryCount;
    public final long duration;
    public final String exceptionTag;

    private NetworkEvent(NetworkEventBuilder b) {
        url = b.url;
        status = b.status;
        responseCode = b.responseCode;
        requestTimestamp = b.requestTimestamp;
        retryCount = b.retryCount;
        duration = b.duration;
        exceptionTag = b.exceptionTag;
    }

    public static class NetworkEventBuilder {
        private String url;
        private int status;
        private int responseCode;
        private long requestTimestamp;
        private int retryCount;
        private long duration;
        private String exceptionTag;

        public NetworkEventBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public NetworkEventBuilder setStatus(int status) {
            this.status = status;
            return this;
        }

        public NetworkEventBuilder setResponseCode(int responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        public NetworkEventBuilder setRequestTimestamp(long requestTimestamp) {
            this.requestTimestamp = requestTimestamp;
            return this;
        }

        public NetworkEventBuilder setExceptionTag(String exceptionTag) {
            this.exceptionTag = exceptionTag;
            return this;
        }

        public NetworkEventBuilder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public NetworkEventBuilder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public NetworkEvent build() {
            return new NetworkEvent(this);
        }
    }
}
