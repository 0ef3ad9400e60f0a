/*
 * Stand-in for the OneTrack analytics SDK's Configuration (outside code that can't be had): the settings
 * a tracker is created with.
 */
package com.xiaomi.onetrack;

public class Configuration {
    public final String appId;
    public final OneTrack.Mode mode;
    public final String channel;
    public final boolean autoTrackActivityAction;
    public final boolean exceptionCatcherEnable;
    public final boolean international;

    private Configuration(Builder b) {
        appId = b.appId;
        mode = b.mode;
        channel = b.channel;
        autoTrackActivityAction = b.autoTrackActivityAction;
        exceptionCatcherEnable = b.exceptionCatcherEnable;
        international = b.international;
    }

    public static class Builder {
        private String appId;
        private OneTrack.Mode mode = OneTrack.Mode.APP;
        private String channel;
        private boolean autoTrackActivityAction;
        private boolean exceptionCatcherEnable;
        private boolean international;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setMode(OneTrack.Mode mode) {
            this.mode = mode;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setAutoTrackActivityAction(boolean enable) {
            this.autoTrackActivityAction = enable;
            return this;
        }

        public Builder setExceptionCatcherEnable(boolean enable) {
            this.exceptionCatcherEnable = enable;
            return this;
        }

        public Builder setInternational(boolean international) {
            this.international = international;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
