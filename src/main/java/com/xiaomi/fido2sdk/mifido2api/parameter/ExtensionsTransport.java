/*
 * Writes transport names into an extensions map under one of two fixed keys, one for
 * authentication and one for registration, creating an ArrayMap when the caller passes none. Each
 * method fills and returns the map it was given, so one map can collect both keys and then be
 * handed on as request extensions.
 */
package com.xiaomi.fido2sdk.mifido2api.parameter;

import android.util.ArrayMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

/**
 *
 *<p>
 *  Adds transport flags to an extensions map.
 *</p>
 *
 */
public class ExtensionsTransport {
    private static final String KEY_TRANSPORTS_AUTH = "gmAuthTransports";
    private static final String KEY_TRANSPORTS_REG = "gmRegTransports";

    /**
     * add the authentication transports flags into "extensions".
     * @param extensions extensions
     * @param transport transport
     */
    @NonNull
    public static Map<String, Object> authTransports(@Nullable final Map<String, Object> extensions,
                                            @Nullable final AuthenticatorTransport... transport) {
        Map<String, Object> extensions1 = extensions;
        if(extensions1 == null){
            extensions1 = new ArrayMap<>();
        }
        // With no transports the map comes back untouched, so any array already stored under the
        // key is kept rather than cleared.
        if(transport == null || transport.length <= 0){
            return extensions1;
        }
        String[] ts = new String[transport.length];
        for (int i = 0; i < transport.length; i++) {
            // A null element in the varargs throws NullPointerException here, before anything is
            // put into the map.
            ts[i] = transport[i].toString();
        }
        extensions1.put(KEY_TRANSPORTS_AUTH, ts);
        return extensions1;
    }

    /**
     * add the registration transports flags into "extensions".
     * @param extensions extensions
     * @param transport transport
     */
    @NonNull
    public static Map<String, Object> regTransports(@Nullable final Map<String, Object> extensions,
                                                     @Nullable final AuthenticatorTransport... transport) {
        Map<String, Object> extensions1 = extensions;
        if (extensions == null) {
            extensions1 = new ArrayMap<>();
        }
        if (transport == null || transport.length <= 0) {
            return extensions1;
        }
        String[] ts = new String[transport.length];
        for (int i = 0; i < transport.length; i++) {
            ts[i] = transport[i].toString();
        }
        // A second call replaces the earlier array rather than merging with it.
        extensions1.put(KEY_TRANSPORTS_REG, ts);
        return extensions1;
    }
}
