package account.sns;

/** What an OAuth grant asks for: the app (client), where to return, what to hand back, for which account and device. */
public class OAuthParams {
    public String userId;
    public String clientId;
    public String redirectUri;
    public String responseType;
    public String scope;
    public String state;
    public String deviceId;
    public String platform;
    public String serviceToken;
    public String tokenType;
}
