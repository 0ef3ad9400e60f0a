package com.xiaomi.fido2sdk.mifido2api.common;

import java.util.Arrays;

import decoder.CborDecoder;
import decoder.LoginFragmentFactory;

/**
 * The authenticator data of a WebAuthn response: the relying party's hash (32 bytes), the flags,
 * the signature counter (4 bytes), then the attested credential when flag AT is set and the
 * extensions (a CBOR map) when flag ED is set.
 */
public class AuthenticatorData {
    private static final int FLAG_ATTESTED_CREDENTIAL = 0x40;
    private static final int FLAG_EXTENSIONS = 0x80;
    private static final int HEADER_LENGTH = 32 + 1 + 4;
    private static final int AAGUID_LENGTH = 16;

    private final byte[] extensions;

    private AuthenticatorData(byte[] extensions) {
        this.extensions = extensions;
    }

    /** The CBOR bytes of the extensions; null when flag ED is not set. */
    public byte[] getExtensions() {
        return extensions;
    }

    public static AuthenticatorData decode(byte[] data) throws LoginFragmentFactory {
        if (data == null || data.length < HEADER_LENGTH) {
            throw new LoginFragmentFactory("authenticator data too short");
        }
        int flags = data[32] & 0xFF;
        int offset = HEADER_LENGTH;
        if ((flags & FLAG_ATTESTED_CREDENTIAL) != 0) {
            offset += AAGUID_LENGTH;
            if (data.length < offset + 2) {
                throw new LoginFragmentFactory("attested credential cut short");
            }
            int credentialIdLength = ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
            offset += 2 + credentialIdLength;
            // The credential public key is one CBOR item; the extensions follow it.
            CborDecoder publicKey = new CborDecoder(data, offset);
            publicKey.next();
            offset = publicKey.position();
        }
        byte[] extensions = null;
        if ((flags & FLAG_EXTENSIONS) != 0) {
            extensions = Arrays.copyOfRange(data, offset, data.length);
        }
        return new AuthenticatorData(extensions);
    }
}
