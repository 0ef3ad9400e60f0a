package security.verify;

/**
 * What a security check shows: the captcha image address, the voice-captcha address and the
 * server's name for the checked action.
 */
public class SecurityVerifyParam {
    public final String captchaUrl;
    public final String voiceCaptchaUrl;
    public final String action;

    private SecurityVerifyParam(Builder builder) {
        captchaUrl = builder.mCaptchaUrl;
        voiceCaptchaUrl = builder.mVoiceCaptchaUrl;
        action = builder.mAction;
    }

    @Override
    public String toString() {
        return "SecurityVerifyParam{captchaUrl=" + captchaUrl + ", action=" + action + "}";
    }

    /**
     * A captcha address of the server's answer may be relative; it is then taken from the base.
     */
    static String resolve(String base, String url) {
        if (url == null || url.startsWith("http://") || url.startsWith("https://")
                || base == null || !(base.startsWith("http://") || base.startsWith("https://"))) {
            return url;
        }
        if (base.endsWith("/") && url.startsWith("/")) {
            return base + url.substring(1);
        }
        return base.endsWith("/") || url.startsWith("/") ? base + url : base + "/" + url;
    }

    public static class Builder {
        private String mCaptchaUrl;
        private String mVoiceCaptchaUrl;
        private String mAction;

        public Builder setCaptchaUrls(String captchaUrl, String voiceCaptchaUrl) {
            mCaptchaUrl = captchaUrl;
            mVoiceCaptchaUrl = voiceCaptchaUrl;
            return this;
        }

        public Builder setCaptchaUrls(String base, String captchaUrl, String voiceCaptchaUrl) {
            return setCaptchaUrls(resolve(base, captchaUrl), voiceCaptchaUrl);
        }

        public Builder setCaptchaUrlParts(String base, String captchaUrl, String voiceCaptchaUrl) {
            return setCaptchaUrls(base, captchaUrl, voiceCaptchaUrl);
        }

        public Builder setAction(String action) {
            mAction = action;
            return this;
        }

        public Builder setManMachineAction(String action) {
            return setAction(action);
        }

        public SecurityVerifyParam build() {
            return new SecurityVerifyParam(this);
        }
    }

    public static class SecurityVerifyParamBuilder extends Builder {
    }
}
