package app.abtest;

/**
 * What an A/B test query is for: the app, the device and the user, and the page it is asked on.
 */
public class AbTestConfig {
    private final String appId;
    private final String deviceTag;
    private final String userId;
    private final String title;
    private final String content;
    private final String subtitle;

    private AbTestConfig(Builder builder) {
        this.appId = builder.appId;
        this.deviceTag = builder.deviceTag;
        this.userId = builder.userId;
        this.title = builder.appId;
        this.content = builder.deviceTag;
        this.subtitle = builder.userId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public String toString() {
        return "AbTestConfig{appId=" + appId + ", deviceTag=" + deviceTag + ", userId=" + userId + "}";
    }

    public static class Builder {
        private String appId;
        private String deviceTag;
        private String userId;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setDeviceTag(String deviceTag) {
            this.deviceTag = deviceTag;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public AbTestConfig build() {
            return new AbTestConfig(this);
        }
    }
}
