/*
 * Handles a tap on a push notification. It reads JSON from the intent's "payload" extra and maps
 * its "type" string to a code from 0 to 4. Ticket payloads go to PushManager's safe handler and
 * two-factor-auth payloads to its plain handler. A modify-phone push starts only one fixed action,
 * and a family push opens a web view at a URL taken from the push. Both onCreate and onNewIntent
 * route through handleIntent, so an instance that is already running still handles a new tap.
 */
package com.xiaomi.account.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import account.cloud.PassportWebViewIntents;

import org.json.JSONException;
import org.json.JSONObject;

import common.Logger;

public class PushMessageProxyActivity extends Activity
{
    private static final String TAG = "PushMessageProxyActivity";
    /**
     * These are keys read from the notification JSON, not intent action names.
     */
    private static final String TYPE = "type";
    private static final String FCM_PAYLOAD = "payload";
    private static final String WEB_VIEW_URL = "webViewUrl";
    private static final String CONTENT = "content";
    private static final String INTENT_ACTION = "intent_action";

    /**
     * These type strings are turned into codes 0 through 4 in handleIntent.
     */
    private static final String PUSH_TYPE_TICKET = "ticket";
    private static final String PUSH_TYPE_MODIFY_PHONE = "modify_phone";
    private static final String PUSH_TYPE_FAMILY = "family";
    private static final String PUSH_TYPE_TWO_FACTOR_AUTH = "twoFactorAuth";
    private static final String PUSH_TYPE_CUSTOM = "custom";

    private void handleIntent(Intent intent) {
        Logger.log(TAG, "Notification jumped");
        try {
            String push_content_type_str = (String)intent.getExtras().get(FCM_PAYLOAD);
            if (push_content_type_str == null) {
                Logger.log(TAG, "Push message does not contain PAYLOAD, ignore.");
                return;
            }
            // Malformed JSON throws JSONException, which is caught and logged at the end of the
            // method.
            JSONObject content = new JSONObject(push_content_type_str);
            if (!content.has(TYPE)) {
                Logger.log(TAG, "Push message does not contain TYPE, ignore.");
                return;
            }
            String type = content.getString(TYPE);
            Logger.log(TAG, "Notification message type is " + type);
            // -1 stays for an unknown type, so no dispatch case matches and nothing is launched.
            int typeCode = -1;
            switch (type) {
                case PUSH_TYPE_TICKET:
                    typeCode = 0;
                    break;
                case PUSH_TYPE_MODIFY_PHONE:
                    typeCode = 1;
                    break;
                case PUSH_TYPE_FAMILY:
                    typeCode = 2;
                    break;
                case PUSH_TYPE_TWO_FACTOR_AUTH:
                    typeCode = 3;
                    break;
                case PUSH_TYPE_CUSTOM:
                    typeCode = 4;
                default:
                    break;
            }
            // For example, {"type":"twoFactorAuth","payload":"x"} maps to code 3 and sends "x" to
            // processPlainMessage with 0.
            switch (typeCode) {
                // click ticket notification
                case 0:
                    // The cast assumes the nested value is a string; a missing key throws
                    // JSONException, which is caught below.
                    String content_data_ticket = (String) content.get(FCM_PAYLOAD);
                    PushManager.getInstance().processSafeMessage(getApplicationContext(), content_data_ticket);
                    break;
                // click modify phone related notification
                case 1:
                    // Only the exact bind-phone action is launched, so the started action stays
                    // the same whatever the push contains; any other value is logged instead.
                    String intentAction = content.getString(INTENT_ACTION);
                    if (TextUtils.equals(intentAction, "com.xiaomi.account.action.VIEW_BIND_PHONE_INFO")) {
                        Intent info_intent = new Intent(intentAction);
                        // The web view URL is copied from the push into the launched intent.
                        info_intent.putExtra(WEB_VIEW_URL, content.getString(WEB_VIEW_URL));
                        startActivity(info_intent);
                    } else {
                        Logger.log(TAG, "received malicious modify phone action: "+ intentAction);
                    }
                    break;
                // click family notification
                case 2:
                    String content_data_family = (String) content.get(FCM_PAYLOAD);
                    // The family payload travels with the web-view intent as the "content" extra.
                    Intent child_intent = PassportWebViewIntents.createWebViewIntentForUrl(this, content.getString(WEB_VIEW_URL));
                    child_intent.putExtra(CONTENT, content_data_family);
                    startActivity(child_intent);
                    break;
                // click two-factor auth notification
                case 3:
                    String notify_type_data = (String) content.get(FCM_PAYLOAD);
                    // This uses the same plain-message path, with 0, that the FCM service uses for
                    // unencrypted data pushes.
                    PushManager.getInstance().processPlainMessage(getApplicationContext(), notify_type_data, 0);
                    break;
                case 4:
                    // custom pushes need no handling here
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            Logger.log(TAG, "JSON exception when parsing push content: " + e);
        }
        // This is reached after dispatch or after a caught JSON error; the early returns for a
        // missing payload or type skip it.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }
}
