package com.xiaomi.passport.sns.snscorelib.internal.entity;

/**
 * What a social platform's sign-in hands on to the account server: the platform's token, the
 * service and app it was asked for, the region, when the request started and the platform SDK's
 * version. Built only through Builder; unset fields stay null.
 */
public class SNSLoginParameter {
    public final String token;
    public final String sid;
    public final String appid;
    public final String region;
    public final String requestStartTime;
    public final String snsVersionName;

    private SNSLoginParameter(Builder builder) {
        token = builder.token;
        sid = builder.sid;
        appid = builder.appid;
        region = builder.region;
        requestStartTime = builder.requestStartTime;
        snsVersionName = builder.snsVersionName;
    }

    public static class Builder {
        private String token;
        private String sid;
        private String appid;
        private String region;
        private String requestStartTime;
        private String snsVersionName;

        public Builder token(String token) {
            this.token = token;
            return this;
        }

        public Builder sid(String sid) {
            this.sid = sid;
            return this;
        }

        public Builder appid(String appid) {
            this.appid = appid;
            return this;
        }

        public Builder region(String region) {
            this.region = region;
            return this;
        }

        public Builder requestStartTime(String requestStartTime) {
            this.requestStartTime = requestStartTime;
            return this;
        }

        public Builder snsVersionName(String snsVersionName) {
            this.snsVersionName = snsVersionName;
            return this;
        }

        public SNSLoginParameter build() {
            return new SNSLoginParameter(this);
        }
    }
}
