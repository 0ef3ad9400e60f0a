package com.xiaomi.accountsdk.account.data;

/**
 * The account's profile as the server keeps it: name, avatar, the bound phone and email, and its
 * ad setting. Which parts come back depends on the {@link Flag}s asked for.
 */
public class XiaomiUserCoreInfo {
    public enum Flag {
        BASE_INFO,
        BIND_ADDRESS,
        EXTRA_INFO,
        SETTING_INFO
    }

    public final String userId;
    public final String userName;
    public final String avatarAddress;
    public final String safePhone;
    public final String emailAddress;
    /** From SETTING_INFO: the account has system ads switched off for good. */
    public final boolean adDisabled;
    /** From SETTING_INFO: two-step verification is on. */
    public final boolean twoFactorAuth;

    public XiaomiUserCoreInfo(String userId, String userName, String avatarAddress, String safePhone, String emailAddress,
                              boolean adDisabled, boolean twoFactorAuth) {
        this.userId = userId;
        this.userName = userName;
        this.avatarAddress = avatarAddress;
        this.safePhone = safePhone;
        this.emailAddress = emailAddress;
        this.adDisabled = adDisabled;
        this.twoFactorAuth = twoFactorAuth;
    }
}
