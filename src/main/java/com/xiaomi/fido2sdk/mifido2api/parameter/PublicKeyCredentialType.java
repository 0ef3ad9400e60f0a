package com.xiaomi.fido2sdk.mifido2api.parameter;

import androidx.annotation.NonNull;

public enum PublicKeyCredentialType {
    PUBLIC_KEY("public-key");

    public final String value;

    PublicKeyCredentialType(final String value) {
        this.value = value;
    }

    @NonNull
    @Override
    public final String toString() {
        return value;
    }
}
