package account.sns;

/**
 * What the server granted an app: an authorization code or an access token, with its type, MAC
 * key and algorithm (for "mac" tokens), lifetime in seconds, scope and the app's state.
 */
public class OAuthInfo {
    public final String code;
    public final String accessToken;
    public final String tokenType;
    public final String macKey;
    public final String macAlgorithm;
    public final int expiresIn;
    public final String scope;
    public final String state;

    public OAuthInfo(String code, String accessToken, String tokenType, String macKey, String macAlgorithm,
                     int expiresIn, String scope, String state) {
        this.code = code;
        this.accessToken = accessToken;
        this.tokenType = tokenType;
        this.macKey = macKey;
        this.macAlgorithm = macAlgorithm;
        this.expiresIn = expiresIn;
        this.scope = scope;
        this.state = state;
    }

    public String getCode() {
        return code;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public String getMacKey() {
        return macKey;
    }

    public String getMacAlgorithm() {
        return macAlgorithm;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public String getScope() {
        return scope;
    }
}
