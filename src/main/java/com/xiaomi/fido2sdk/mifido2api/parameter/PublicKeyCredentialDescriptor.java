package com.xiaomi.fido2sdk.mifido2api.parameter;

import java.util.List;

/**
 *  An object describing basic information
 *  about a credential that is used by client and authenticator.
 */
public class PublicKeyCredentialDescriptor {
    /**
     * the credential identifier.
     */
    protected byte[] id;

    /**
     * the type of the public key credential the caller
     * references, provided as an instance of {@link PublicKeyCredentialType}
     */
    protected PublicKeyCredentialType type;

    /**
     * The authenticator transports that can be used.
     */
    protected List<AuthenticatorTransport> transports;

    /**
     *
     * @param id the credential identifier
     * @param type the type of the credential the caller wishes to retrieve
     * @param transports the authenticator transports that can be used
     */
    public PublicKeyCredentialDescriptor(final byte[] id, final PublicKeyCredentialType type,
                                         final List<AuthenticatorTransport> transports){
        // The id array and the transports list are kept by reference, so later changes by the
        // caller show through the getters; nulls are accepted.
        this.id = id;
        this.type = type;
        this.transports = transports;
    }

    /**
     * get the credential identifier.
     * @return id
     */
    public byte[] getId() {
        // Returns the stored array itself; changing its bytes changes this descriptor's id.
        return id;
    }

    public List<AuthenticatorTransport> getTransports() {
        return transports;
    }

    public PublicKeyCredentialType getType() {
        return type;
    }
}
