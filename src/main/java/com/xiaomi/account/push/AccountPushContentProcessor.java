/*
 * Turns a Base64-encoded push payload into a PushResult by reading its message string and
 * info.type. For a ticket push it asks the account server for a ticket. For the modify_phone and
 * custom types it asks the server for a decryption key and decrypts the payload's content field
 * with it. Both server paths build credentials from XMPassportInfo for "passport_notify". Both
 * retry once after an auth failure, with the token refreshed. Any handled failure is logged and
 * processPushMessage returns null, so callers see only a result or null.
 */
package com.xiaomi.account.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.xiaomi.accountsdk.request.AccessDeniedException;
import exception.AuthFailedException;
import network.HttpClient;
import network.HttpRequest;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import account.error.ServerException;

import util.FormParams;
import com.xiaomi.accountsdk.utils.ObjectUtils;
import common.Logger;
import util.SecureCipher;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;


import com.xiaomi.accountsdk.account.data.PassportInfo;
import com.xiaomi.passport.data.XMPassportInfo;

import account.cloud.CloudHelper;

import com.xiaomi.accountsdk.account.XMPassport;

public class AccountPushContentProcessor {
    private static final String TAG = "AccountPushContentProcessor";

    /**
     * The preview host is used when XMPassport.USE_PREVIEW is true, and both endpoints below follow that choice.
     */
    private static final String baseUrl = XMPassport.USE_PREVIEW ?
            "https://preview.api.account.example/xmpush"
            : "https://api.account.example/xmpush";
    /**
     * requestTicket posts to ticketUrl and requestDecryptKey posts to decryptUrl.
     */
    private static final String ticketUrl = baseUrl + "/safe/ticket";
    private static final String decryptUrl = baseUrl + "/safe/message/decrypt";


    /**
     * Pairs the push type with its resolved text. The content can be null or empty when the server
     * returns no ticket or key, or when the push has no content.
     */
    public static class PushResult {
        public final PushType type;
        public final String content;

        public PushResult(PushType type, String content) {
            this.type = type;
            this.content = content;
        }
    }

    /**
     * toString returns the wire value compared against info.type; note that RECYCLE_PHONE matches
     * "modify_phone".
     */
    enum PushType {
        TICKET("ticket"),
        RECYCLE_PHONE("modify_phone"),
        CUSTOM("custom");

        private String value;
        PushType(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return this.value;
        }
    }

    /**
     * Raised by requestTicket for response code 70017; fetchTicket retries the request once when
     * it sees it.
     */
    private class FidErrorException extends Exception {
        public FidErrorException(String msg) {
            super(msg);
        }
    }

    /**
     * Expects a Base64 JSON payload with a "message" string, an "info" object holding "type", and
     * an optional "content". Returns null for a null context, an empty payload, an unknown type or
     * any handled exception.
     */
    public PushResult processPushMessage(Context context, String pushMessage) {
        if (context == null) {
            Logger.log(TAG, "context is null");
            return null;
        }

        if (TextUtils.isEmpty(pushMessage)) {
            Logger.log(TAG, "empty push message");
            return null;
        }

        try {
            // NO_WRAP decoding takes the payload as one unbroken Base64 string. The bytes become
            // text in the platform default charset before JSON parsing.
            String content = new String(Base64.decode(pushMessage, Base64.NO_WRAP));
            JSONObject jsonObject = new JSONObject(content);
            // getString and getJSONObject throw JSONException when the key is missing, which the
            // catch below turns into a null result.
            String message = jsonObject.getString("message");
            JSONObject info = jsonObject.getJSONObject("info");
            String type = null;
            if (info != null) {
                type = info.getString("type");
            }
            // optString yields "" when content is absent, and decryptPushContent then returns null
            // without a network call.
            String messageContent = jsonObject.optString("content");

            if (message == null) {
                Logger.log(TAG, "message == null");
                return null;
            }

            if (type == null) {
                Logger.log(TAG, "type == null");
                return null;
            }

            // Types are compared by their wire strings from toString, so an exact, case-sensitive
            // match is needed.
            if (PushType.TICKET.toString().equals(type)) {
                String ticket = fetchTicket(context, message);
                return new PushResult(PushType.TICKET, ticket);
            } else if (PushType.RECYCLE_PHONE.toString().equals(type)) {
                String phoneNum = decryptPushContent(context, messageContent, message, type);
                return new PushResult(PushType.RECYCLE_PHONE, phoneNum);
            } else if (PushType.CUSTOM.toString().equals(type)) {
                String customContent = decryptPushContent(context, messageContent, message, type);
                return new PushResult(PushType.CUSTOM, customContent);
            } else {
                Logger.log(TAG, "not support the push type");
                return null;
            }

        } catch (ServerException e) {
            Logger.logException(TAG, "process push content", e);
        } catch (IOException e) {
            Logger.logException(TAG, "process push content", e);
        } catch (JSONException e) {
            Logger.logException(TAG, "process push content", e);
        } catch (AccessDeniedException e) {
            Logger.logException(TAG, "process push content", e);
        } catch (InvalidResponseException e) {
            Logger.logException(TAG, "process push content", e);
        } catch (AuthFailedException e) {
            Logger.logException(TAG, "process push content", e);
        } catch (FidErrorException e) {
            Logger.logException(TAG, "process push content", e);
        }

        return null;
    }

    /**
     * Makes at most two ticket requests. An AuthFailedException refreshes the auth token before
     * the retry, while a FidErrorException retries with the same credentials. An exception from
     * the second try reaches processPushMessage.
     */
    protected String fetchTicket(Context context, String message)
            throws ServerException, InvalidResponseException, AccessDeniedException, IOException, AuthFailedException, FidErrorException {
        PassportInfo passportInfo = XMPassportInfo.build(context, "passport_notify");
        try {
            return requestTicket(passportInfo, message);
        } catch (AuthFailedException e) {
            Logger.log(TAG, "refresh auth token");
            // reset token
            passportInfo.refreshAuthToken(context);

            return requestTicket(passportInfo, message);
        } catch (FidErrorException e) {
            Logger.log(TAG, "retry request");
            return requestTicket(passportInfo, message);
        }
    }

    /**
     * Returns null without a request when passport info, its service token or its security key is
     * missing. Otherwise it posts userId and message to ticketUrl with the service-token cookie.
     * It also passes the security key and a SecureCipher built from that key to
     * HttpClient.fetchJson.
     */
    private String requestTicket(PassportInfo passportInfo, String message)
            throws ServerException, InvalidResponseException, AccessDeniedException, IOException, AuthFailedException, FidErrorException {
        if (passportInfo == null) {
            Logger.log(TAG, "passport info is null");
            return null;
        }
        String token = passportInfo.getServiceToken();
        String securityKey = passportInfo.getSecurity();
        if (token == null || securityKey == null) {
            Logger.log(TAG, "token is null");
            return null;
        }

        FormParams params = new FormParams()
                .add("userId", passportInfo.getUserId())
                .add("message", message);

        java.util.Map<String, String> cookieParams = CloudHelper.buildServiceTokenCookie(passportInfo).toMap();
        SecureCipher secureCipher = new SecureCipher(securityKey);

        HttpRequest.JsonResponse resp = HttpClient.fetchJson(
                ticketUrl, params, cookieParams, true, securityKey, secureCipher);

        if (resp == null) {
            Logger.log(TAG, "response content is null");
            throw new InvalidResponseException("response content is null");
        }
        Object code = resp.getValue("code");
        String descripion = "code=" + code + ", description=" + resp.getValue("description");
        Logger.log(TAG, descripion);
        // Code 0 with a JSON object in data returns its "ticket" (optString gives "" if absent).
        // Code 0 with other data breaks out to the final throw. Code 70017 raises
        // FidErrorException, and any other code raises InvalidResponseException carrying the code
        // and description.
        switch ((Integer) code) {
            case 0:
                Object data = ObjectUtils.convertObjectToJson(resp.getValue("data"));
                if (data instanceof JSONObject) {
                    String ticket = ((JSONObject) data).optString("ticket");
                    return ticket;
                }
                break;
            case 70017:
                Logger.log(TAG, "fid error");
                throw new FidErrorException(descripion);
        }
        throw new InvalidResponseException(descripion);
    }


    /**
     * Returns null for empty content without contacting the server. Otherwise it fetches a key,
     * retrying once after a token refresh on AuthFailedException, and decrypts the content with a
     * SecureCipher keyed by that key. An empty or null key yields null.
     */
    private String decryptPushContent(Context context, String encryptedContent, String message, String type)
            throws ServerException, InvalidResponseException, AccessDeniedException, IOException, AuthFailedException {
        if (TextUtils.isEmpty(encryptedContent)) {
            Logger.log(TAG, "content is null");
            return null;
        }
        String key = null;
        PassportInfo passportInfo = XMPassportInfo.build(context, "passport_notify");
        try {
            key = requestDecryptKey(passportInfo, message, type);
        } catch (AuthFailedException e) {
            passportInfo.refreshAuthToken(context);
            key = requestDecryptKey(passportInfo, message, type);
        }

        if (!TextUtils.isEmpty(key)) {
            SecureCipher cipher = new SecureCipher(key);
            return cipher.decrypt(encryptedContent);
        }

        return null;
    }

    /**
     * Posts userId, message and type to decryptUrl, with serviceToken and cUserId as auth
     * parameters and the security key. It parses the body itself: code 0 returns data.deKey, and
     * any other code or malformed JSON becomes InvalidResponseException.
     */
    private String requestDecryptKey(PassportInfo passportInfo, String message, String type)
            throws ServerException, InvalidResponseException, AccessDeniedException, IOException, AuthFailedException {
        if (passportInfo == null) {
            Logger.log(TAG, "passport info is null");
            return null;
        }
        FormParams params = new FormParams()
                .add("userId", passportInfo.getUserId())
                .add("message", message)
                .add("type", type);
        HttpRequest.ResponseBody responseBody = HttpClient.fetchBody(decryptUrl, params, buildAuthParams(passportInfo), true, passportInfo.getSecurity());
        JSONObject jo;
        if (responseBody == null) {
            throw new InvalidResponseException("response content is null");
        }
        try {
            jo = new JSONObject(responseBody.getBody());
            int code = jo.getInt("code");
            String description = "code:" + code + ", msg: " + jo.optString("description");
            Logger.log(TAG, type + "key: " + description);
            if (code == 0) {
                return jo.getJSONObject("data").getString("deKey");
            }

            throw new InvalidResponseException(description);
        } catch (JSONException e) {
            throw new InvalidResponseException("not json object");
        }
    }

    /**
     * Throws on null input; requestDecryptKey checks for null before calling, so this only guards
     * other callers.
     */
    private FormParams buildAuthParams(PassportInfo passportInfo) {
        if (passportInfo == null) {
            throw new IllegalArgumentException("passportInfo is null");
        }
        FormParams params = new FormParams()
                .add("serviceToken", passportInfo.getServiceToken())
                .add("cUserId", passportInfo.getCUserId());
        return params;
    }
}
