package com.xiaomi.fido2sdk.mifido2api.parameter;

/**
 * Holds the credential IDs and RP ID for a delete request; both start null and the array is shared
 * with the caller, not copied.
 */
public class DeleteOptions extends RequestOptions {
    /**
     * The credential IDs to be deleted
     */
    private String[] credentials;

    /**
     * The relying party to delete credentials for
     */
    private String rpId;

    public String[] getCredentials() {
        return credentials;
    }

    public String getRpId() {
        return rpId;
    }

    public void setCredentials(final String[] credentials) {
        this.credentials = credentials;
    }

    public void setRpId(final String rpId) {
        this.rpId = rpId;
    }
}
