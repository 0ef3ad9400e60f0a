package account.error;

import com.xiaomi.accountsdk.account.data.MetaLoginData;

public class AuthException extends ServerException {
    public MetaLoginData loginData;
    public String passToken;
    public String captchaUrl;

    /**
     * True for a wrong password or invalid passToken, false when no password was given.
     */
    public final boolean passwordError;

    public AuthException(boolean passwordError) {
        // The flag picks code and desc together: true gives 70016, false gives 70002 with "no
        // password".
        super(passwordError ? 70016 : 70002, passwordError ? "password error or passToken invalid" : "no password");
        this.passwordError = passwordError;
    }

    /**
     * For callers supplying their own code; passwordError is set independently of it.
     */
    public AuthException(int code, String desc, boolean passwordError) {
        super(code, desc);
        this.passwordError = passwordError;
    }

    /**
     * Returns this so it can be chained onto the constructor before throwing.
     */
    public AuthException setPassToken(String passToken) {
        this.passToken = passToken;
        return this;
    }

    public String getPassToken() {
        return passToken;
    }

    public boolean isPasswordError() {
        return passwordError;
    }

    /**
     * The captcha that the server asks for on the next try, or null.
     */
    public String getCaptchaUrl() {
        return captchaUrl;
    }

    public AuthException setCaptchaUrl(String captchaUrl) {
        this.captchaUrl = captchaUrl;
        return this;
    }

    public MetaLoginData getLoginData() {
        return loginData;
    }

    public AuthException setLoginData(MetaLoginData loginData) {
        this.loginData = loginData;
        return this;
    }
}
