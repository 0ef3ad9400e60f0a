/*
 * Shares an invitation as a mini-program card through the WeChat sharing wrapper. The constructor
 * reads an app id from the host app's manifest metadata and creates the sharer only when that id
 * is present. isAvailable also requires the WeChat package to be installed. sendInvite builds a
 * JSON message from the server's text: a title with the sender's name, the invite link, a page
 * path carrying inviteKey and invitationInfo, and a Base64 thumbnail. It hands this to the sharer,
 * naming the SDK class by package and class strings, and reports the invite as sent once the share
 * call returns.
 */
package app.invite;

import android.accounts.Account;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.xiaomi.account.sns.weixin.WeChatSharer;
import com.xiaomi.accountsdk.account.data.InvitedMemberResult;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;

import app.util.BitmapUtils;
import invite.InviteChannel;
import invite.InviteStatus;
import common.Logger;
import res.CommonResource;
import res.DrawableRes;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatInviter extends Inviter {
    /**
     * The package name is assembled from its dot-separated parts by joinPackage.
     */
    private final String wechatPackage = joinPackage("com", "tencent", "mm");
    /**
     * Stays null when the metadata has no app id, when the host package lookup fails, or when the
     * SDK class is missing. isAvailable depends on this.
     */
    private Object sharer;

    public WeChatInviter(Context context) {
        super(context);
        try {
            ApplicationInfo appInfo;
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // An app with no manifest metadata bundle is treated the same as one with no app id.
            String appId = appInfo.metaData != null ? appInfo.metaData.getString("WEIXIN_APP_ID") : null;
            if (!TextUtils.isEmpty(appId)) {
                sharer = new WeChatSharer(context, appId);
            }
        } catch (NoClassDefFoundError e) {
            Logger.logError("InviteMemberByWeiXin", "InviteMemberByWeiXin>>> WXSharer not defined", e);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.log("InviteMemberByWeiXin", "InviteMemberByWeiXin>>> component not found");
        }
    }

    /**
     * Joins the non-null parts with dots and skips nulls without leaving empty segments. For
     * example, ("com", null, "mm") gives "com.mm", and no arguments or a null array give an empty
     * string.
     */
    private String joinPackage(String... items) {
        if (items == null || items.length == 0) {
            return "";
        }
        final StringBuilder builder = new StringBuilder();
        for (int i=0; i<items.length; i++) {
            if (items[i] != null) {
                if (builder.length() > 0) {
                    builder.append(".");
                }
                builder.append(items[i]);
            }
        }
        return builder.toString();
    }
    @Override
    public InviteChannel getChannel() {
        return InviteChannel.WECHAT;
    }

    @Override
    public boolean isAvailable() {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // A missing package leaves packageInfo null, and that makes the channel unavailable.
            packageInfo = pm.getPackageInfo(wechatPackage, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return sharer != null && packageInfo != null;
    }

    @Override
    public InvitedMemberResult sendInvite(String url,String msg_text) {
        try {
            JSONObject msgObject;
            // When the channel is unavailable, the result is FAILED with a NOT_SUPPORT error
            // instead of an exception.
            if (!isAvailable()) {
                return new InvitedMemberResult.Builder().setType(getChannel()).setInviteMsg(msg_text).setError(InvitedMemberResult.InviteError.NOT_SUPPORT).setStatus(InviteStatus.FAILED).build();
            }
            Logger.log("InviteMemberByWeiXin", "WEIXIN_webviewUrl:" + url);
            AccountManagerHelper accountHelper = AccountManagerHelper.get(context);
            Account account = accountHelper.getAccount();
            String nickname = accountHelper.getUserData(account, "acc_user_name");
            // Only a null nickname falls back to the account name; an empty nickname is kept.
            if (nickname == null) {
                nickname = account.name;
            }
            String msgFormat = context.getString(CommonResource.inviteWechatTitle);
            msgFormat = String.format(msgFormat, nickname);
            msgObject = new JSONObject(msg_text);
            // The page path places inviteKey and the JSON text of invitationInfo in its query
            // string. A missing inviteKey becomes empty, but a missing invitationInfo throws
            // JSONException.
            final String thumbSource = "/pages/family/invited/invited?inviteKey=" + msgObject.optString("inviteKey") + "&invitationInfo=" + msgObject.getJSONObject("invitationInfo").toString();
            JSONObject wechatMessage = new JSONObject();
            wechatMessage.put("title", msgFormat);
            JSONObject mediaObject =  new JSONObject();
            mediaObject.put("userName", "YOUR_MINI_PROGRAM_ID");
            mediaObject.put("webpageUrl", msgObject.optString("link"));
            mediaObject.put("withShareTicket", false);
            mediaObject.put("path", thumbSource);
            // The thumbnail is decoded from a bundled drawable and sent inside the message as
            // Base64 text.
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), DrawableRes.inviteThumbnail);
            wechatMessage.put("thumbData",  BitmapUtils.compressToBase64Thumbnail(bmp, 80));
            // A non-empty url is reused as the mini-program type value; otherwise 0 is stored.
            if(url != null && !TextUtils.isEmpty(url)){
                mediaObject.put("miniprogramType", url);
            }else {
                mediaObject.put("miniprogramType", 0);
            }
            wechatMessage.put("mediaObject", mediaObject);
            Logger.log("InviteMemberByWeiXin", "WEIXIN_mediaObject:" + mediaObject);

            final boolean[] wxIsSuccess = {false};
            ((WeChatSharer)sharer).share(joinPackage( "com", "tencent", "mm", "opensdk", "modelmsg"), "WXMiniProgramObject", wechatMessage.toString(), new WeChatSharer.ShareCallback() {
                @Override
                public void onResult(boolean isSuccess) {
                    wxIsSuccess[0] = isSuccess;
                }
            });

            // SENT is reported once share returns, whatever the share callback later reports.
            return new InvitedMemberResult.Builder().setType(getChannel()).setInviteMsg(msg_text).setStatus(InviteStatus.SENT).build();
        } catch (JSONException e) {
            Logger.logError("InviteMemberByWeiXin", "json error", e);
            // JSON failures are logged and turned into an unchecked exception, so invite()'s
            // callback is not called with a result.
            throw new RuntimeException();
        }
    }
}
