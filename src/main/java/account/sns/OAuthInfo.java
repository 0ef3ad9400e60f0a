package account.sns;

/** What the server granted an app: an authorization code or an access token, with its type, lifetime, scope and the app's state. */
public class OAuthInfo {
    public final String code;
    public final String accessToken;
    public final String tokenType;
    public final long expiresIn;
    public final String scope;
    public final String state;

    public OAuthInfo(String code, String accessToken, String tokenType, long expiresIn, String scope, String state) {
        this.code = code;
        this.accessToken = accessToken;
        this.tokenType = tokenType;
        this.expiresIn = expiresIn;
        this.scope = scope;
        this.state = state;
    }
}
