/*
 * Checked exception whose message is the captcha URL passed in.
 */
package account.error;

public class CaptchaRequiredException extends Exception {
    public CaptchaRequiredException(String url) {
        super(url);
    }
}
