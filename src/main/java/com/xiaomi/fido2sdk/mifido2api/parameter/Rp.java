package com.xiaomi.fido2sdk.mifido2api.parameter;

/**
 * The relying party a credential is created for: its id (domain) and name.
 */
public class Rp {
    protected String id;
    protected String name;

    public Rp(final String id, final String name) {
        this.id = id;
        this.name = name;
    }
}
