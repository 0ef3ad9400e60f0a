package resources;

import com.xiaomi.account.R;

/**
 * Resource ids that the code names through this class; each value is the app's R id of the same resource.
 */
public abstract class ResourceIds {
    public static int avatar = R.id.avatar;
    public static int facebook_icon = R.id.facebook_icon;
    public static int fragment_container = R.id.fragment_container;
    public static int google_icon = R.id.google_icon;
    public static int qq_icon = R.id.qq_icon;
    public static int querySkip = R.id.querySkip;
    public static int querySkipButton = R.id.querySkipButton;
    public static int subTitle = R.id.subTitle;
    public static int title = R.id.title;
    public static int wechat_icon = R.id.wechat_icon;
    public static int weibo_icon = R.id.weibo_icon;
}
