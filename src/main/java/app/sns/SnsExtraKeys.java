/*
 * Derives extra key names for one SNS platform, once, in the constructor. Four keys use the
 * platform's shortName and the two sns avatar keys use its serverId. With shortName x,
 * accessTokenKey becomes extra_x_access_token.
 */
package app.sns;

import com.xiaomi.account.sns.lib.SNSPlatform;

public class SnsExtraKeys {
    public final String accessTokenKey;
    public final SNSPlatform info;
    public final String userAvatarPathKey;
    public final String userNameKey;
    public final String snsAvatarUrlKey;
    public final String snsAvatarPathKey;
    public final String userIdKey;

    public SnsExtraKeys(SNSPlatform info) {
        this.info = info;
        accessTokenKey = "extra_" + info.shortName + "_access_token";
        userIdKey = "extra_" + info.shortName + "_user_id";
        userAvatarPathKey = "extra_" + info.shortName + "_user_avatar_abs_path";
        userNameKey = "extra_" + info.shortName + "_user_name";
        snsAvatarUrlKey = "extra_" + info.serverId + "_sns_avatar_url";
        snsAvatarPathKey = "extra_" + info.serverId + "_sns_avatar_abs_path";
    }
}
