package com.xiaomi.fido2sdk.common;

/**
 * Why a FIDO2 operation failed, each with the message used when the client gives none.
 */
public enum Fido2ErrorCode {
    USER_CANCEL("user cancelled"),
    TIMEOUT("operation timed out"),
    SECURITY_ERR("security error"),
    UV_MISMATCH("user verification mismatch"),
    AGAIN_LATER("try again later"),
    ALREADY_REGISTRATION("already registered"),
    NOT_REGISTERED("not registered"),
    NOT_SUPPORT("not supported"),
    CREDENTIALS_NOT_EXIST("credentials do not exist"),
    SDK_ERR("sdk error"),
    SDK_ERR_COULD_RETRY("sdk error, could retry"),
    CLIENT_RESPONSE_PARSE_ERR("client response parse error"),
    PARAMS_ERR("params error"),
    SERVER_DATA_PARSE_ERR("server data parse error"),
    CLIENT_VERSION_BELOW_SUPPORT_MIN_VERSION("client version below the supported minimum"),
    CLIENT_VERSION_NOT_SUPPORTED_OPERATION("client version does not support the operation"),
    UN_KNOWN("unknown error");

    public final String defErrorMsg;

    Fido2ErrorCode(String defErrorMsg) {
        this.defErrorMsg = defErrorMsg;
    }
}
