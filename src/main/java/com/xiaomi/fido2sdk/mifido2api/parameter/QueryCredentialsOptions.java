package com.xiaomi.fido2sdk.mifido2api.parameter;

/**
 * Options to query credentials
 */
public class QueryCredentialsOptions extends RequestOptions {

    /**
     * The credential IDs to be queried
     */
    protected String[] credentials;

    /**
     * The relying party to query credentials for
     */
    protected String rpId;

    /**
     * The user handle to query credentials for
     */
    private byte[] userId;

    /**
     * All three query fields start null and are stored without validation; the arrays are shared
     * with the caller, not copied.
     */
    public String[] getCredentials() {
        return credentials;
    }

    public String getRpId() {
        return rpId;
    }

    public byte[] getUserId() {
        return userId;
    }

    public void setCredentials(final String[] credentials) {
        this.credentials = credentials;
    }

    public void setRpId(final String rpId) {
        this.rpId = rpId;
    }

    public void setUserId(final byte[] userId) {
        this.userId = userId;
    }
}
