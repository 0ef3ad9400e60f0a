package com.xiaomi.account.sns.weixin;

import android.content.Context;
import android.util.Base64;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.Iterator;

/**
 * Shares a message to a WeChat chat through the WeChat SDK. The message comes as JSON: its
 * "title", its Base64 "thumbData", and its "mediaObject", whose keys are the fields of the SDK's
 * media class that the caller names.
 */
public class WeChatSharer {
    public interface ShareCallback {
        void onResult(boolean isSuccess);
    }

    private final IWXAPI api;

    public WeChatSharer(Context context, String appId) {
        api = WXAPIFactory.createWXAPI(context, appId, true);
        api.registerApp(appId);
    }

    /** Sends the message; the callback hears whether WeChat took the request. */
    public void share(String sdkPackage, String mediaClass, String message, ShareCallback callback) {
        boolean sent;
        try {
            JSONObject json = new JSONObject(message);
            WXMediaMessage.IMediaObject media = (WXMediaMessage.IMediaObject) Class.forName(sdkPackage + "." + mediaClass)
                    .getDeclaredConstructor().newInstance();
            JSONObject fields = json.getJSONObject("mediaObject");
            for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Field field = media.getClass().getField(key);
                String value = fields.getString(key);
                if (field.getType() == int.class) {
                    field.setInt(media, Integer.parseInt(value));
                } else if (field.getType() == boolean.class) {
                    field.setBoolean(media, Boolean.parseBoolean(value));
                } else {
                    field.set(media, value);
                }
            }
            WXMediaMessage wxMessage = new WXMediaMessage(media);
            wxMessage.title = json.optString("title");
            wxMessage.thumbData = Base64.decode(json.optString("thumbData"), Base64.DEFAULT);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = wxMessage;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            sent = api.sendReq(req);
        } catch (JSONException | ReflectiveOperationException | ClassCastException | IllegalArgumentException e) {
            sent = false;
        }
        callback.onResult(sent);
    }
}
