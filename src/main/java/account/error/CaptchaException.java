/*
 * Server error that asks for a captcha. It holds the captcha page URL and a captcha type, and the
 * type falls back to "manMachine" when none is given.
 */
package account.error;

import android.text.TextUtils;

public class CaptchaException extends ServerException {
    private final String captchaUrl;
    private final String captchaType;

    /**
     * Uses the fixed code 87001 with a stock description.
     */
    public CaptchaException(String captchaUrl, String loginCaptchaType) {
        this(87001, "Need captcha code or wrong captcha code", captchaUrl, loginCaptchaType);
    }

    public CaptchaException(int code, String desc, String captchaUrl) {
        this(code, desc, captchaUrl, "manMachine");
    }

    public CaptchaException(int code, String desc, String captchaUrl, String captchaType) {
        super(code, desc);
        this.captchaUrl = captchaUrl;
        // A null or empty type becomes "manMachine", so getCaptchaType never returns an empty
        // value.
        this.captchaType = TextUtils.isEmpty(captchaType) ? "manMachine" : captchaType;
    }

    public String getCaptchaType() {
        return captchaType;
    }

    public String getCaptchaUrl() {
        return captchaUrl;
    }
}
