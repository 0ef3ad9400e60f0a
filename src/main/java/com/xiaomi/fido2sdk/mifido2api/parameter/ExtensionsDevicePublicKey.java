package com.xiaomi.fido2sdk.mifido2api.parameter;

import androidx.annotation.Nullable;

/**
 *  Options of the device public key extension.
 */
public class ExtensionsDevicePublicKey {
    private String attestation;
    private String[] attestationFormats;

    /**
     * With both arguments null, attestation becomes the NONE preference string and the formats
     * stay null.
     */
    public ExtensionsDevicePublicKey() {
        this(null, null);
    }

    public ExtensionsDevicePublicKey(@Nullable final AttestationConveyancePreference attestation) {
        this(attestation, null);
    }

    /**
     *
     * @param attestation  A string value indicates whether the authenticator should
     *                     attest to its public key when it creates a credential.
     *                     Defaults to none.
     * @param formats      The attestation formats.
     */
    public ExtensionsDevicePublicKey(@Nullable final AttestationConveyancePreference attestation, @Nullable final String[] formats) {
        // The default to NONE means a null preference never leaves attestation null; formats are
        // stored as given, including null.
        this.attestation = AttestationConveyancePreference.NONE.toString();
        this.attestationFormats = null;
        if (attestation != null) {
            this.attestation = attestation.toString();
        }
        this.attestationFormats = formats;
    }

    public String getAttestation() {
        return attestation;
    }

    public String[] getAttestationFormats() {
        return attestationFormats;
    }
}
