package com.xiaomi.fido2sdk.mifido2api.common;

import java.util.HashMap;
import java.util.Map;

import decoder.CborDecoder;
import decoder.LoginFragmentFactory;

/**
 * The extensions of an authenticator's response, by name.
 */
public class Extensions {
    public final Map<String, Object> extensions;

    private Extensions(Map<String, Object> extensions) {
        this.extensions = extensions;
    }

    /** Entries whose name is not text are left out. */
    public static Extensions decode(byte[] data) throws LoginFragmentFactory {
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<Object, Object> entry : CborDecoder.decodeMap(data).entrySet()) {
            if (entry.getKey() instanceof String) {
                result.put((String) entry.getKey(), entry.getValue());
            }
        }
        return new Extensions(result);
    }
}
