package com.xiaomi.fido2sdk.mifido2api.parameter;

/**
 * A credential's signature algorithm, by its COSE algorithm identifier.
 */
public enum Algorithm {
    ES256(-7),
    RS256(-257);

    public final int value;

    Algorithm(final int value) {
        this.value = value;
    }
}
