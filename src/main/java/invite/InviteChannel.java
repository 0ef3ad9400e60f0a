package invite;

/**
 * The ways a family member can be invited, in the order the invite sheet lists them. The code is
 * what the inviting web page is told back and what the server is asked about.
 */
public enum InviteChannel {
    WECHAT(1),
    SMS(2),
    XIAOMI_ACCOUNT(3),
    QRCode(4),
    LOCAL_SHARE(5);

    private final int code;

    InviteChannel(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
