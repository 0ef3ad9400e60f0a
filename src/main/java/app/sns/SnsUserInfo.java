package app.sns;

/** A social platform's user as its graph API gives it: the platform's user id, nick name and avatar address. */
public class SnsUserInfo {
    public final String uid;
    public final String nickName;
    public final String iconUrl;

    public SnsUserInfo(String uid, String nickName, String iconUrl) {
        this.uid = uid;
        this.nickName = nickName;
        this.iconUrl = iconUrl;
    }
}
