package account.sns;

/**
 * What an OAuth grant asks for: the app (client), where to return, what to hand back, for which
 * account; {@code deviceId} is this device's id (sent as a cookie), {@code oauthDeviceId} the
 * device id that the app names for itself.
 */
public class OAuthParams {
    public String userId;
    public String clientId;
    public String redirectUri;
    public String responseType;
    public String scope;
    public String state;
    public String deviceId;
    public String oauthDeviceId;
    public String platform;
    public String serviceToken;
    public String tokenType;
    public String locale;
    /** The calling app's package and signature hashes, Base64 of JSON. */
    public String packageData;

    public static class Builder {
        private final OAuthParams params = new OAuthParams();

        public Builder accountName(String userId) {
            params.userId = userId;
            return this;
        }

        public Builder clientId(String clientId) {
            params.clientId = clientId;
            return this;
        }

        public Builder redirectUri(String redirectUri) {
            params.redirectUri = redirectUri;
            return this;
        }

        public Builder responseType(String responseType) {
            params.responseType = responseType;
            return this;
        }

        public Builder scope(String scope) {
            params.scope = scope;
            return this;
        }

        public Builder state(String state) {
            params.state = state;
            return this;
        }

        public Builder deviceId(String deviceId) {
            params.deviceId = deviceId;
            return this;
        }

        public Builder clientDeviceId(String oauthDeviceId) {
            params.oauthDeviceId = oauthDeviceId;
            return this;
        }

        public Builder pt(String platform) {
            params.platform = platform;
            return this;
        }

        public Builder serviceToken(String serviceToken) {
            params.serviceToken = serviceToken;
            return this;
        }

        public Builder tokenType(String tokenType) {
            params.tokenType = tokenType;
            return this;
        }

        public Builder locale(String locale) {
            params.locale = locale;
            return this;
        }

        public Builder packageData(String packageData) {
            params.packageData = packageData;
            return this;
        }

        public OAuthParams build() {
            return params;
        }
    }
}
