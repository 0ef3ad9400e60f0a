/*
 * Receives Firebase Cloud Messaging pushes for a signed-in account and passes the inner payload to
 * PushManager. The JSON text under the "payload" data key is unwrapped first. Pushes that carry a
 * notification block are only logged. Data-only pushes go to PushManager's plain or safe handler,
 * chosen by the isMessageEncrypt flag. Token refreshes are forwarded to PushManager as well.
 */
package com.xiaomi.account.push;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xiaomi.fcmwrapper.BaseMiFCMService;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;

import common.Logger;

@SuppressLint("MissingFirebaseInstanceTokenRefresh")
public class AccountPushMessageService extends BaseMiFCMService
{
    private static final String TAG = "AccountPushMessageService";
    /**
     * The encryption flag is compared as text, so a JSON boolean true or false read with
     * getAsString still matches these values.
     */
    private static final String SAFE_MESSAGE = "true";
    private static final String PLAIN_MESSAGE = "false";
    /**
     * The same key names both the FCM data-map entry and the nested field inside the parsed JSON.
     */
    private static final String FCM_PAYLOAD = "payload";
    private static final String IS_ENCRYPTED_MESSAGE = "isMessageEncrypt";

    @Override
    public void onFCMDeletedMessages()
    {
        Logger.log(TAG, "onFCMDeletedMessages");
    }

    @Override
    public void onFCMMessageReceived(RemoteMessage message)
    {
        // Ignore pushes while no account is signed in
        if (AccountManagerHelper.getInstance(this).getAccount() == null) {
            return;
        }

        // The data map holds JSON text such as {"payload":"...","isMessageEncrypt":"false"}, which
        // is parsed below.
        String push_content_str = message.getData().get(FCM_PAYLOAD);
        if (push_content_str == null) {
            Logger.log(TAG, "Push message does not contain PAYLOAD, ignore.");
            return;
        }

        JsonObject content = (JsonObject) new JsonParser().parse(push_content_str);

        // Only data-only messages reach PushManager; a message with a notification part is logged
        // and dropped here.
        if (message.getNotification() != null) {
            Logger.log(TAG, "onNotificationMessageArrivedAtFront");
        } else {
            // Both keys must exist, or the message is logged as incomplete and ignored.
            if (content.has(FCM_PAYLOAD) && content.has(IS_ENCRYPTED_MESSAGE)) {
                String payload = content.get(FCM_PAYLOAD).getAsString();
                Logger.log(TAG, "onNewMessage payload: " + payload);
                String encrypted = content.get(IS_ENCRYPTED_MESSAGE).getAsString();
                // For example, "false" takes the plain path with a 0 argument and "true" takes the
                // safe path.
                if (!TextUtils.isEmpty(encrypted) && encrypted.equals(PLAIN_MESSAGE)) {
                    Logger.log(TAG, "process plain FCM message with alias");
                    PushManager.getInstance().processPlainMessage(getApplicationContext(), payload, 0);
                } else if (!TextUtils.isEmpty(encrypted) && encrypted.equals(SAFE_MESSAGE)) {
                    Logger.log(TAG, "process safe FCM message with alias");
                    PushManager.getInstance().processSafeMessage(getApplicationContext(), payload);
                } else {
                    Logger.log(TAG, "process safe userAccount message");
                    PushManager.getInstance().processSafeMessage(getApplicationContext(), payload);
                }
            } else {
                Logger.log(TAG, "Missing compulsory tag: payload or encrypted.");
            }
        }
    }

    @Override
    public void onFCMNewToken(String token)
    {
        Logger.log(TAG, "onFCMNewToken");
        // The new token is passed on with the application context, not the service instance.
        PushManager.getInstance().onNewToken(getApplicationContext(), token);
    }
}
