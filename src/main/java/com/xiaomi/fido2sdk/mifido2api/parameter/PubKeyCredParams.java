package com.xiaomi.fido2sdk.mifido2api.parameter;

/**
 * An object describes the type and algorithm
 * for a new credential to be created.
 */
public class PubKeyCredParams {
    /**
     * the algorithm of the public key to be created
     */
    protected Algorithm alg;

    /**
     * the type of the credential to be created
     */
    protected PublicKeyCredentialType type;

    /**
     * One entry of the creation options' pubKeyCredParams list, pairing an algorithm with a
     * credential type; neither is checked for null.
     */
    public PubKeyCredParams(final Algorithm alg,final PublicKeyCredentialType type){
        this.alg = alg;
        this.type = type;
    }

    public Algorithm getAlg() {
        return alg;
    }

    public PublicKeyCredentialType getType() {
        return type;
    }
}
