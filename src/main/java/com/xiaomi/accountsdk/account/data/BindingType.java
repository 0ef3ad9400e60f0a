package com.xiaomi.accountsdk.account.data;

/**
 * What a change of the account's bound phone or safe email does.
 */
public enum BindingType {
    ADD_PHONE,
    REPLACE_PHONE,
    DELETE_PHONE,
    ADD_SAFE_EMAIL,
    REPLACE_SAFE_EMAIL;

    public boolean isBindingPhone() {
        return this == ADD_PHONE || this == REPLACE_PHONE || this == DELETE_PHONE;
    }
}
