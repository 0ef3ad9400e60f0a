package com.xiaomi.fido2sdk.mifido2api.parameter;

import androidx.annotation.NonNull;

/**
 * The relying party's preference for attestation conveyance (WebAuthn), by its wire value.
 */
public enum AttestationConveyancePreference {
    NONE("none"),
    INDIRECT("indirect"),
    DIRECT("direct");

    public final String value;

    AttestationConveyancePreference(final String value) {
        this.value = value;
    }

    @NonNull
    @Override
    public final String toString() {
        return value;
    }
}
