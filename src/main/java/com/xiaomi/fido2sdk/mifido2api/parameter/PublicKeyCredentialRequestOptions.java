package com.xiaomi.fido2sdk.mifido2api.parameter;

import java.util.List;

/**
 * An object describing options for configuring
 * how to open an already existing public key credential.
 */
public class PublicKeyCredentialRequestOptions extends PublicKeyCredentialOptions {
    /**
     * a list of information on which public key credentials
     * are acceptable to the Relying Party, ordered from most-preferred
     * to least-preferred
     */
    protected List<PublicKeyCredentialDescriptor> allowList;

    /**
     * The caller interface and webauthn service origin.
     */
    protected String origin;

    /**
     * the RP ID as declared by the Relying Party
     */
    protected String rpId;

    /**
     * The getter and setter use the name allowCredentials, while the field is allowList; both
     * refer to the same list.
     */
    public List<PublicKeyCredentialDescriptor> getAllowCredentials() {
        return allowList;
    }

    /**
     * This class declares its own origin field, which hides the one in RequestOptions; these
     * overrides read and write only this one.
     */
    @Override
    public String getOrigin() {
        return origin;
    }

    public String getRpId() {
        return rpId;
    }

    public void setAllowCredentials(final List<PublicKeyCredentialDescriptor> allowCredentials) {
        this.allowList = allowCredentials;
    }

    @Override
    public void setOrigin(final String origin) {
        this.origin = origin;
    }

    public void setRpId(final String rpId) {
        this.rpId = rpId;
    }
}
