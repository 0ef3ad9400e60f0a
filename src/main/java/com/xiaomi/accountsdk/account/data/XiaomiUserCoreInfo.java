package com.xiaomi.accountsdk.account.data;

/**
 * The account's profile as the server keeps it: name, avatar, and the bound phone and email. Which
 * parts come back depends on the {@link Flag}s asked for.
 */
public class XiaomiUserCoreInfo {
    public enum Flag {
        BASE_INFO,
        BIND_ADDRESS
    }

    public final String userId;
    public final String userName;
    public final String avatarAddress;
    public final String safePhone;
    public final String emailAddress;

    public XiaomiUserCoreInfo(String userId, String userName, String avatarAddress, String safePhone, String emailAddress) {
        this.userId = userId;
        this.userName = userName;
        this.avatarAddress = avatarAddress;
        this.safePhone = safePhone;
        this.emailAddress = emailAddress;
    }
}
