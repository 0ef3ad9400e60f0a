package snsinfo;

import android.content.Context;

import com.xiaomi.account.R;
import com.xiaomi.account.sns.lib.SNSPlatform;

/**
 * What the bind page shows of a social platform: its name as the title and in the description,
 * and its icon.
 */
public class SnsDisplayInfo {
    public final SNSPlatform platform;
    public final String title;
    public final String description;
    public final int iconResId;

    private SnsDisplayInfo(SNSPlatform platform, String title, String description, int iconResId) {
        this.platform = platform;
        this.title = title;
        this.description = description;
        this.iconResId = iconResId;
    }

    public static SnsDisplayInfo getDisplayInfo(Context context, SNSPlatform platform) {
        String name = context.getString(platform.labelResId);
        return new SnsDisplayInfo(platform, name, name, iconOf(platform));
    }

    private static int iconOf(SNSPlatform platform) {
        switch (platform) {
            case WEIXIN:
                return R.drawable.sns_icon_weixin;
            case QQ:
                return R.drawable.sns_icon_qq;
            case WEIBO:
                return R.drawable.sns_icon_weibo;
            case FACEBOOK:
                return R.drawable.sns_icon_facebook;
            default:
                return R.drawable.sns_icon_google;
        }
    }
}
