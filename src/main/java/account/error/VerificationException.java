/*
 * Signals that a verification code is needed. It carries the verify URL and, optionally, the login
 * data and token for the next attempt.
 */
package account.error;

import com.xiaomi.accountsdk.account.data.MetaLoginData;

public class VerificationException extends Exception {
    private final MetaLoginData loginData;
    private final String token;
    private final String verifyUrl;

    public VerificationException(String verifyUrl) {
        // Only the URL is known here, so the login data and token stay null.
        this(null, null, verifyUrl);
    }

    public VerificationException(MetaLoginData loginData, String token, String verifyUrl) {
        super("Need verification code");
        this.loginData = loginData;
        this.token = token;
        this.verifyUrl = verifyUrl;
    }

    public MetaLoginData getLoginData() {
        return loginData;
    }

    public String getToken() {
        return token;
    }

    public String getVerifyUrl() {
        return verifyUrl;
    }
}
