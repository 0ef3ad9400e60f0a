package com.xiaomi.account.data;

import com.xiaomi.accountsdk.account.data.RegisterUserInfo;
import com.xiaomi.phonenum.data.AccountCertification;

/**
 * A SIM's certified phone number together with what the server says about the account on it.
 */
public class PhoneAccount {
    public final RegisterUserInfo registerUserInfo;
    public final AccountCertification accountCertification;

    public PhoneAccount(RegisterUserInfo registerUserInfo, AccountCertification accountCertification) {
        this.registerUserInfo = registerUserInfo;
        this.accountCertification = accountCertification;
    }

    /**
     * A number with no account, or whose account may have been recycled, can open a new account.
     */
    public boolean canRegister() {
        return registerUserInfo.status != RegisterUserInfo.RegisterStatus.STATUS_REGISTERED_NOT_RECYCLED;
    }
}
