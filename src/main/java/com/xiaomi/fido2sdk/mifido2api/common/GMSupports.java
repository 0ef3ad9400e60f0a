package com.xiaomi.fido2sdk.mifido2api.common;

import java.util.HashMap;
import java.util.Map;

import decoder.CborDecoder;
import decoder.LoginFragmentFactory;

/**
 * The "GMSupports" extension: which authenticators the device's client offers, as a map from each
 * authenticator's AAGUID to its index.
 */
public class GMSupports {
    public final HashMap<String, Integer> gmSupports;

    private GMSupports(HashMap<String, Integer> gmSupports) {
        this.gmSupports = gmSupports;
    }

    /** Entries whose key is not text or whose value is not a number are left out. */
    public static GMSupports decode(byte[] data) throws LoginFragmentFactory {
        HashMap<String, Integer> result = new HashMap<>();
        for (Map.Entry<Object, Object> entry : CborDecoder.decodeMap(data).entrySet()) {
            if (entry.getKey() instanceof String && entry.getValue() instanceof Number) {
                result.put((String) entry.getKey(), ((Number) entry.getValue()).intValue());
            }
        }
        return new GMSupports(result);
    }
}
