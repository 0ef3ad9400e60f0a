package com.xiaomi.accountsdk.account.data;

/**
 * What the server tells about a phone number whose SMS code was just checked: whether an account
 * uses it, that account's public face, and the ticket token that signs in or registers with it.
 */
public class RegisterUserInfo {
    public enum RegisterStatus {
        STATUS_NOT_REGISTERED,
        STATUS_REGISTERED_NOT_RECYCLED,
        STATUS_USED_POSSIBLY_RECYCLED
    }

    public final RegisterStatus status;
    public final boolean needCheckRecycled;
    public final String userId;
    public final String userName;
    public final String maskedUserId;
    public final String avatarAddress;
    public final String phone;
    public final String ticketToken;
    public final boolean registerPwd;

    public RegisterUserInfo(RegisterStatus status, boolean needCheckRecycled, String userId, String userName, String maskedUserId,
                            String avatarAddress, String phone, String ticketToken, boolean registerPwd) {
        this.status = status;
        this.needCheckRecycled = needCheckRecycled;
        this.userId = userId;
        this.userName = userName;
        this.maskedUserId = maskedUserId;
        this.avatarAddress = avatarAddress;
        this.phone = phone;
        this.ticketToken = ticketToken;
        this.registerPwd = registerPwd;
    }
}
