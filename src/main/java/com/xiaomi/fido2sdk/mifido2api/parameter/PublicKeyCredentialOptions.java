package com.xiaomi.fido2sdk.mifido2api.parameter;

import androidx.annotation.Nullable;

import java.util.Map;

/**
 * Options for the created or returned credential,
 * either PublicKeyCredentialCreationOptions
 * or PublicKeyCredentialRequestOptions.
 */
public abstract class PublicKeyCredentialOptions extends RequestOptions {
    /**
     * a challenge used to prevent replay attacks
     */
    protected byte[] challenge;

    /**
     * other client and authenticator extensions
     */
    protected Map<String, Object> extensions;

    /**
     * Every subclass instance starts with options holding asset_link=true; a later
     * setHwOptions(map) replaces the whole map and drops the flag unless the new map contains it.
     */
    protected PublicKeyCredentialOptions() {
        setHwOptions();
    }

    @Nullable
    public byte[] getChallenge() {
        return challenge;
    }

    @Nullable
    public Map<String, Object> getExtensions() {
        return extensions;
    }

    public void setChallenge(final byte[] challenge) {
        this.challenge = challenge;
    }

    public void setExtensions(final Map<String, Object> extensions) {
        this.extensions = extensions;
    }
}
