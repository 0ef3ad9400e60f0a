/*
 * Turns an incoming push payload into a ticket fetched from the account server. process
 * Base64-decodes the payload and parses it as JSON with a message string and an info object; for
 * info type "ticket" it passes the message to getPushTicket. The context overload builds passport
 * credentials for the push service id and retries once, after refreshing the auth token on an
 * authentication failure, or unchanged on a nonce error. The private overload posts the user id
 * and message with service-token cookies and maps the response code to a ticket or an exception.
 */
package com.xiaomi.account.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.CipherException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.request.SecureRequestForAccount;
import com.xiaomi.accountsdk.request.SimpleRequest;
import com.xiaomi.accountsdk.utils.AESCoder;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.accountsdk.utils.EasyMap;
import com.xiaomi.accountsdk.utils.ObjectUtils;
import com.xiaomi.passport.data.XMPassportInfo;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountPushMessageProcessor {

    private static final String TAG = "AccountPushContentProcessor";

    /**
     * Service id used to build the credentials whose token and security key are used for the
     * ticket request.
     */
    private static final String PUSH_SID = "passport_notify";

    /**
     * XMPassport.USE_PREVIEW selects the preview host; the flag is read once, when the class
     * loads.
     */
    private static final String PUSH_BASE_URL = XMPassport.USE_PREVIEW ? "https://api.account.preview.example/xmpush" :"https://api.account.example/xmpush";
    private static final String URL_GET_PUSH_TICKET = PUSH_BASE_URL + "/safe/ticket";

    /**
     * Server code for an invalid nonce; it becomes ServerFidErrorException so the caller retries
     * once.
     */
    private static final int ERROR_CODE_INVALID_FID_NONCE = 70017;

    /**
     * Result of process: the push type and, for tickets, the ticket string, which may be null or
     * empty.
     */
    public static class PushMessage {
        public final PushType pushType;
        public final String content;

        public PushMessage(PushType pushType, String content) {
            this.pushType = pushType;
            this.content = content;
        }
    }

    /**
     * Raised only for code 70017, letting getPushTicket tell a retriable nonce error apart from
     * other bad responses.
     */
    private class ServerFidErrorException extends Exception {
        public ServerFidErrorException(String detaiMessage) {
            super(detaiMessage);
        }
    }

    enum PushType {
        /**
         * The string form is matched against info.type in the payload, so toString must return
         * this value rather than the constant name.
         */
        TICKET("ticket");

        private String value;

        PushType(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return this.value;
        }
    }

    public PushMessage process(Context context, String pushContent) {
        PushMessage ret = null;

        if (context == null) {
            AccountLog.w(TAG, "context is null");
        } else if (TextUtils.isEmpty(pushContent)) {
            AccountLog.w(TAG, "empty push message");
        } else {
            // Every checked failure caught below is logged and swallowed, leaving the result null;
            // unchecked exceptions reach the caller.
            try {
                pushContent = new String(Base64.decode(pushContent, Base64.NO_WRAP));
                JSONObject json = new JSONObject(pushContent);
                // A missing message, info or type key throws JSONException, which is caught below.
                String pushMessage = json.getString("message");
                JSONObject info = json.getJSONObject("info");
                String type = null;
                if (info != null) {
                    type = info.getString("type");
                }
                if (null == pushMessage) {
                    AccountLog.w(TAG, "message == null");
                } else if(null == type){
                    AccountLog.w(TAG, "type == null");
                } else if(PushType.TICKET.toString().equals(type)){  // Ticket
                    pushMessage = getPushTicket(context, pushMessage);
                    // A ticket message yields a PushMessage even when getPushTicket returned null,
                    // for example when no token was available.
                    ret = new PushMessage(PushType.TICKET, pushMessage);
                } else {
                    AccountLog.d(TAG, "not support the push type");
                }
            } catch (CipherException e) {
                AccountLog.e(TAG, "process push content", e);
            } catch (IOException e) {
                AccountLog.e(TAG, "process push content", e);
            } catch (JSONException e) {
                AccountLog.e(TAG, "process push content", e);
            } catch (AccessDeniedException e) {
                AccountLog.e(TAG, "process push content", e);
            } catch (InvalidResponseException e) {
                AccountLog.e(TAG, "process push content", e);
            } catch (AuthenticationFailureException e) {
                AccountLog.e(TAG, "process push content", e);
            } catch (ServerFidErrorException e) {
                AccountLog.e(TAG, "process push content", e);
            }
        }

        return ret;
    }

    protected String getPushTicket(Context context, String pushMessage)
            throws IOException, AccessDeniedException, AuthenticationFailureException, CipherException, InvalidResponseException, ServerFidErrorException {
        XMPassportInfo passportInfo = XMPassportInfo.build(context, PUSH_SID);
        String ret = null;

        try {
            // Only one retry follows either failure; a second failure propagates to process.
            ret = getPushTicket(passportInfo, pushMessage);
        } catch (AuthenticationFailureException e) {
            AccountLog.w(TAG, "refresh auth token");
            // The retry reuses the same passportInfo after refreshAuthToken has been called on it.
            passportInfo.refreshAuthToken(context);
            ret = getPushTicket(passportInfo, pushMessage);
        } catch(ServerFidErrorException e) {
            // retry the request once
            AccountLog.w(TAG, "retry request");
            ret = getPushTicket(passportInfo, pushMessage);
        }

        return ret;
    }

    private String getPushTicket(XMPassportInfo passportInfo, String pushMessage)
            throws AccessDeniedException, AuthenticationFailureException,
            InvalidResponseException, CipherException, IOException, ServerFidErrorException {
        String ret = null;

        if (passportInfo == null) {
            AccountLog.w(TAG, "passport info is null");
        } else {
            // Without both a service token and a security key no request is sent and null is
            // returned.
            String token = passportInfo.getServiceToken();
            String security = passportInfo.getSecurity();
            if (token != null && security != null) {
                EasyMap<String, String> postParam = new EasyMap<String, String>();
                postParam.easyPut("userId", passportInfo.getUserId());
                postParam.easyPut("message", pushMessage);

                EasyMap<String, String> cookies = new EasyMap<String, String>();
                cookies.easyPut("serviceToken", token);
                cookies.easyPut("cUserId", passportInfo.getEncryptedUserId());

                // The security key is passed both as a parameter and as the AESCoder key for this
                // request.
                SimpleRequest.MapContent response = SecureRequestForAccount.postAsMap(
                        URL_GET_PUSH_TICKET, postParam, cookies, true, security,
                        new AESCoder(security));
                if (response == null) {
                    String detaiMessage = "response content is null";
                    AccountLog.w(TAG, detaiMessage);
                    throw new InvalidResponseException(detaiMessage);
                }

                // Code and description are logged for every response before the code is inspected.
                Object code = response.getFromBody("code");
                Object description = response.getFromBody("description");
                String resultMessage = String.format("code=%s, description=%s", code, description);
                AccountLog.d(TAG, resultMessage);

                // For example, code 0 with data {"ticket":"abc"} returns abc, while code 0 with
                // data that does not convert to a JSONObject throws InvalidResponseException.
                switch ((Integer) code) {
                case 0:
                    Object data = response.getFromBody("data");
                    Object jsonObj = ObjectUtils.convertObjectToJson(data);
                    if (jsonObj instanceof JSONObject) {
                        // optString yields an empty string, not null, when the data has no ticket
                        // key.
                        ret = ((JSONObject) jsonObj).optString("ticket");
                        break;
                    }
                    throw new InvalidResponseException(resultMessage);
                case ERROR_CODE_INVALID_FID_NONCE:
                    AccountLog.d(TAG, "fid error");
                    throw new ServerFidErrorException(resultMessage);
                default:
                    throw new InvalidResponseException(resultMessage);
                }
            } else {
                AccountLog.d(TAG, "token is null");
            }
        }
        return ret;
    }

}
