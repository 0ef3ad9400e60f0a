package quicklogin;

/** The authorization code that quick login hands to the calling app, with the app's state and nonce. */
public class AuthCodeResult {
    public final String authCode;
    public final String state;
    public final String nonce;

    public AuthCodeResult(String authCode, String state, String nonce) {
        this.authCode = authCode;
        this.state = state;
        this.nonce = nonce;
    }
}
