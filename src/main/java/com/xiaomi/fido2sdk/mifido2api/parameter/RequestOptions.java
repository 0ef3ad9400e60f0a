package com.xiaomi.fido2sdk.mifido2api.parameter;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public abstract class RequestOptions {
    /**
     * origin the caller interface and webauthn service
     * origin.
     */
    protected String origin;

    /**
     * A timeout period, specified in seconds.
     * That is the caller is willing to wait for the call to complete.
     */
    protected Double timeoutSeconds;

    /**
     * Other authenticator options
     */
    protected Map<String, Object> options;

    /**
     * Creates a HashMap only when none exists, so entries already in the map are kept and calling
     * this twice gives the same result.
     */
    public void setHwOptions() {
        if (options == null) {
            options = new HashMap<>();
        }
        options.put("asset_link", true);
    }

    /**
     * Replaces the whole map, including any asset_link entry; null clears it, and a later
     * setHwOptions() then starts a fresh map.
     */
    public void setHwOptions(@Nullable final Map<String, Object> options) {
        this.options = options;
    }

    @Nullable
    public String getOrigin() {
        return origin;
    }

    @Nullable
    public Double getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public void setOrigin(final String origin) {
        this.origin = origin;
    }

    /**
     * Boxed, so null can stay unset; the value is in seconds and may be fractional, such as 1.5.
     */
    public void setTimeoutSeconds(final Double timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }
}
