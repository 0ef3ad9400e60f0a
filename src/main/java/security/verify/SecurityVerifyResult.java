package security.verify;

/**
 * The outcome of a passed security check, sent back with the retried request.
 */
public class SecurityVerifyResult {
    public final String verifyToken;
    public final String captchaInputValue;
    public final String captchaIconKey;

    public SecurityVerifyResult(String verifyToken, String captchaInputValue, String captchaIconKey) {
        this.verifyToken = verifyToken;
        this.captchaInputValue = captchaInputValue;
        this.captchaIconKey = captchaIconKey;
    }
}
