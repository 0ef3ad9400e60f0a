package com.xiaomi.fido2sdk.mifido2api.parameter;

import java.util.List;

/**
 * An object describing options for configuring how to
 * create a new public key credential source.
 * That is used to initialize the underlying new credential source's fields.
 */
public class PublicKeyCredentialCreationOptions extends PublicKeyCredentialOptions {
    /**
     * the Relying Party's preference for attestation conveyance
     */
    protected AttestationConveyancePreference attestation;

    /**
     * the Relying Party's requirements for the Authenticator
     * Selection extension
     */
    protected AuthenticatorSelection authenticatorSelection;

    /**
     * credentials that should be excluded from credential creation,
     * in order to forbid creating multiple credentials per authenticator
     */
    protected List<PublicKeyCredentialDescriptor> excludeList;

    /**
     * the description of the key types
     * desired by the Relying Party
     */
    protected List<PubKeyCredParams> pubKeyCredParams;

    /**
     * the Relying Party to supply
     * in a new credential source
     */
    protected Rp rp;

    /**
     * the user's account information
     */
    protected User user;

    /**
     * The inherited constructor already put asset_link=true into options; every field declared
     * here starts null and none is validated.
     */
    public AttestationConveyancePreference getAttestation() {
        return attestation;
    }

    public AuthenticatorSelection getAuthenticatorSelection() {
        return authenticatorSelection;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it change these options.
     */
    public List<PublicKeyCredentialDescriptor> getExcludeList() {
        return excludeList;
    }

    public List<PubKeyCredParams> getPubKeyCredParams() {
        return pubKeyCredParams;
    }

    public Rp getRp() {
        return rp;
    }

    public User getUser() {
        return user;
    }

    /**
     * Setters store values as given; passing null clears the field.
     */
    public void setAttestation(final AttestationConveyancePreference attestation) {
        this.attestation = attestation;
    }

    public void setAuthenticatorSelection(final AuthenticatorSelection authenticatorSelection) {
        this.authenticatorSelection = authenticatorSelection;
    }

    public void setExcludeList(final List<PublicKeyCredentialDescriptor> excludeList) {
        this.excludeList = excludeList;
    }

    /**
     * The list is kept by reference, not copied.
     */
    public void setPubKeyCredParams(final List<PubKeyCredParams> pubKeyCredParams) {
        this.pubKeyCredParams = pubKeyCredParams;
    }

    public void setRp(final Rp rp) {
        this.rp = rp;
    }

    public void setUser(final User user) {
        this.user = user;
    }
}
