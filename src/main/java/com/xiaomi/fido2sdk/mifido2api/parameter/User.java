package com.xiaomi.fido2sdk.mifido2api.parameter;

/**
 * The user account a credential is created for: its id, name and display name.
 */
public class User {
    protected String id;
    protected String name;
    protected String displayName;

    public User(final String id, final String name, final String displayName) {
        this.id = id;
        this.name = name;
        this.displayName = displayName;
    }
}
