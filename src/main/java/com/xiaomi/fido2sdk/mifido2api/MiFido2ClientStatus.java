/*
 * Turns a client response's status into either a normal return or a Fido2Exception carrying an SDK
 * error code. Three stages run in order: generic client statuses, then authenticator codes whose
 * location depends on the client's SDK version, and finally a catch-all that packs the raw codes
 * into JSON. Because the last stage always throws, any status other than OK ends in an exception.
 * Every message prefers the client's own error text and falls back to the error code's default
 * message.
 */
package com.xiaomi.fido2sdk.mifido2api;

import android.text.TextUtils;

import com.xiaomi.fido2sdk.common.Fido2ErrorCode;
import com.xiaomi.fido2sdk.common.Fido2Exception;
import com.xiaomi.fido2sdk.mifido2api.common.MiFido2ClientResponse;
import com.xiaomi.fido2sdk.utils.FidoLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class MiFido2ClientStatus {

    //region general status codes
    public static final byte OK = 0; // No exception was encountered
    public static final byte NOT_SUPPORTED = 1; // Client does not support the request
    public static final byte UNKNOWN = 2;
    public static final byte CANCEL = 3; // Request was cancelled by user
    public static final byte TIMEOUT = 5; // Request timed out
    public static final byte PARAM_ERR = 6;
    public static final byte TRANSPORTS_EMPTY = 7; // Transports is empty
    public static final byte OTHER = 127; // Other unknown error
    //endregion


    //region WebAuthN Errors
    public static final byte NOT_SUPPORTED_ERR = 9;
    public static final byte INVALID_STATE_ERR = 11;
    public static final byte SECURITY_ERR = 18;
    public static final byte NETWORK_ERR = 19;
    public static final byte ABORT_ERR = 20;
    public static final byte TIMEOUT_ERR = 23;
    public static final byte ENCODING_ERR = 27;
    public static final byte UNKNOWN_ERR = 28;
    public static final byte CONSTRAINT_ERR = 29;
    public static final byte DATA_ERR = 30;
    public static final byte NOT_ALLOWED_ERR = 35;

    public static final byte ATTESTATION_NOT_PRIVATE_ERR = 36;
    //endregion

    private static final String TAG = "MiFido2ClientStatus";

    /**
     * Precondition: clientResponse is non-null. Each check below either throws or returns, so the
     * order decides which mapping wins when several could apply.
     */
    public static void checkClientResponseStatusAndThrow(MiFido2ClientResponse clientResponse) throws Fido2Exception {
        if (clientResponse.status == OK) {
            return;
        }
        // Only CANCEL, TIMEOUT and SECURITY_ERR are mapped at this first stage; any other status
        // falls through to the version-specific checks.
        checkClientStatus(clientResponse);
        checkTaStatus(clientResponse);
        throwUnforeseeable(clientResponse);
    }

    private static void checkClientStatus(MiFido2ClientResponse clientResponse) throws Fido2Exception {
        Fido2ErrorCode resultCode = null;
        switch (clientResponse.status) {
            case CANCEL:
                resultCode = Fido2ErrorCode.USER_CANCEL;
                break;
            case TIMEOUT:
                resultCode = Fido2ErrorCode.TIMEOUT;
                break;
            case SECURITY_ERR:
                resultCode = Fido2ErrorCode.SECURITY_ERR;
                break;
            default:
                break;
        }
        if (resultCode != null) {
            String errorMessage = clientResponse.errorMessage;
            String message = "check client status err:" + (TextUtils.isEmpty(errorMessage) ? resultCode.defErrorMsg : errorMessage);
            throw new Fido2Exception(resultCode, message);
        }
    }

    private static void checkTaStatus(MiFido2ClientResponse clientResponse) throws Fido2Exception {
        // Clients at version 200 or above report authenticator failures as status OTHER plus a
        // separate errorCode. Older clients put the code in status itself, offset by 256, so for
        // them every non-OK status is checked.
        if (clientResponse.fidoSDKVersion >= MiFido2Api.FidoSdkVersion.VERSION_200.versionCode) {
            if (clientResponse.status == OTHER) {
                checkAkStatusOnClient200(clientResponse);
            }
        } else {
            checkAkStatusOnClientDef(clientResponse);
        }
    }

    private static void checkAkStatusOnClient200(MiFido2ClientResponse clientResponse) throws Fido2Exception {
        Fido2ErrorCode resultCode = null;

        int errorCode = clientResponse.errorCode;
        // The checks are independent ifs rather than else-ifs, but their target values differ, so
        // at most one matches. Some targets are plain byte values (0 to 255) and others have 256
        // added.
        if (errorCode == convertByteToInt((byte) 0x27, false)) {
            resultCode = Fido2ErrorCode.USER_CANCEL;
        }
        if (errorCode == convertByteToInt((byte) 0x2f, false)) {
            resultCode = Fido2ErrorCode.TIMEOUT;
        }
        if (errorCode == convertByteToInt((byte) 0x3c, false)) {
            resultCode = Fido2ErrorCode.UV_MISMATCH;
        }
        if (errorCode == convertByteToInt((byte) 0xf5, false)) {
            resultCode = Fido2ErrorCode.AGAIN_LATER;
        }
        // Here the isError flag makes the target 304, the byte value 0x30 = 48 plus 256, so a
        // plain 48 in errorCode does not match.
        if (errorCode == convertByteToInt((byte) 0x30, true)) {
            resultCode = Fido2ErrorCode.ALREADY_REGISTRATION;
        }
        if (errorCode == convertByteToInt((byte) 0x9c, true)) {
            resultCode = Fido2ErrorCode.NOT_REGISTERED;
        }
        if (errorCode == convertByteToInt((byte) 0xf3, false)) {
            resultCode = Fido2ErrorCode.NOT_SUPPORT;
        }
        if (errorCode == convertByteToInt((byte) 0x2e, true)) {
            resultCode = Fido2ErrorCode.CREDENTIALS_NOT_EXIST;
        }
        if (resultCode != null) {
            String errorMessage = clientResponse.errorMessage;
            String message = "check ak status err(200):" + (TextUtils.isEmpty(errorMessage) ? resultCode.defErrorMsg : errorMessage);
            throw new Fido2Exception(resultCode, message);
        }
    }

    private static void checkAkStatusOnClientDef(MiFido2ClientResponse clientResponse) throws Fido2Exception {
        Fido2ErrorCode resultCode = null;

        // A status of 0x27 from an old client does not match; only 0x27 + 256 = 295 maps to
        // USER_CANCEL, and likewise for every code in this method.
        int statusCode = clientResponse.status;
        if (statusCode == convertByteToInt((byte) 0x27, true)) {
            resultCode = Fido2ErrorCode.USER_CANCEL;
        }
        if (statusCode == convertByteToInt((byte) 0x2f, true)) {
            resultCode = Fido2ErrorCode.TIMEOUT;
        }
        if (statusCode == convertByteToInt((byte) 0x30, true)) {
            resultCode = Fido2ErrorCode.ALREADY_REGISTRATION;
        }
        if (statusCode == convertByteToInt((byte) 0x9c, true)) {
            resultCode = Fido2ErrorCode.NOT_REGISTERED;
        }
        if (statusCode == convertByteToInt((byte) 0xf3, true)) {
            resultCode = Fido2ErrorCode.NOT_SUPPORT;
        }
        if (statusCode == convertByteToInt((byte) 0x2e, true)) {
            resultCode = Fido2ErrorCode.CREDENTIALS_NOT_EXIST;
        }
        if (resultCode != null) {
            String errorMessage = clientResponse.errorMessage;
            String message = "check ak status err(def):" + (TextUtils.isEmpty(errorMessage) ? resultCode.defErrorMsg : errorMessage);
            throw new Fido2Exception(resultCode, message);
        }
    }

    /**
     * Reads the byte as unsigned 0 to 255 by rebuilding it from its two nibbles, then optionally
     * moves it into 256 to 511. For example, (byte) 0xf5 is -11: the high nibble is 15 and the low
     * nibble is 5, giving 245, or 501 with isError.
     */
    private static int convertByteToInt(byte value, boolean isError) {
        int result = ((value >> 4) & 0xF) * 16 + (value & 0xF);
        return isError ? (result + 256) : result;
    }

    /**
     * Always throws UN_KNOWN; the JSON keeps the raw status, client version and, when present, the
     * authenticator code and message for diagnosis.
     */
    private static void throwUnforeseeable(MiFido2ClientResponse clientResponse) throws Fido2Exception {
        JSONObject object = new JSONObject();
        try {
            object.put("clientCode", clientResponse.status);
            int errorCode = clientResponse.errorCode;
            // An errorCode of 0 is treated as absent and left out of the JSON.
            if (errorCode != 0) {
                object.put("akCode", errorCode);
            }
            if (!TextUtils.isEmpty(clientResponse.errorMessage)) {
                object.put("message", clientResponse.errorMessage);
            }
            object.put("clientVersion", clientResponse.fidoSDKVersion);
        } catch (JSONException e) {
            // A JSON failure is only logged, so the exception is still thrown with whatever fields
            // were added before it.
            FidoLogger.e(TAG, "disposeErrorCode>>>", e);
        }
        String message = "unforeseeable exception:" + object.toString();
        throw new Fido2Exception(Fido2ErrorCode.UN_KNOWN, message);
    }
}
