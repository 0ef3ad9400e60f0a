/*
 * Supported sign-in platforms, each carrying a provider name, a numeric id, a short name, the
 * AuthType of its credential, and a label resource id taken from SNSResources.
 */
package com.xiaomi.account.sns.lib;

public enum SNSPlatform {
    WEIXIN("WEIXIN", 23, "weixin", AuthType.CODE, SNSResources.authButtonResId),
    QQ("OPEN_QQ", 15, "qq", AuthType.TOKEN, SNSResources.authTitleResId),
    WEIBO("SINA_WEIBO", 11, "weibo", AuthType.TOKEN, SNSResources.cancelButtonResId),
    FACEBOOK("FB", 12, "facebook", AuthType.TOKEN, SNSResources.loadingTextResId),
    GOOGLE("GOOGLE_XIAOMI", 27, "google", AuthType.CODE, SNSResources.errorTextResId);

    public final AuthType authType;
    public final int labelResId;
    public final String providerName;
    public final int serverId;
    public final String shortName;

    /**
     * labelResId is copied when the enum initializes, so later reassignments of SNSResources
     * fields do not reach these constants.
     */
    SNSPlatform(String providerName, int serverId, String shortName, AuthType authType, int labelResId) {
        this.providerName = providerName;
        this.serverId = serverId;
        this.shortName = shortName;
        this.authType = authType;
        this.labelResId = labelResId;
    }
}
