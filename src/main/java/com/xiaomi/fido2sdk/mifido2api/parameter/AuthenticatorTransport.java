package com.xiaomi.fido2sdk.mifido2api.parameter;

import androidx.annotation.NonNull;

/**
 * A way the client reaches an authenticator (WebAuthn), by its wire value.
 */
public enum AuthenticatorTransport {
    USB("usb"),
    NFC("nfc"),
    BLE("ble"),
    INTERNAL("internal");

    public final String value;

    AuthenticatorTransport(final String value) {
        this.value = value;
    }

    @NonNull
    @Override
    public final String toString() {
        return value;
    }
}
