/*
 * Defines fixed numeric codes and messages returned to quick-login callers. The codes fall into
 * ranges: 0 for success, 10000s for request, account and device conditions, 20001 for listener
 * registration, 30000s for quick-login page outcomes, and -1 as the fallback.
 */
package com.xiaomi.account.authquicklogin;

/** 错误码枚举类 */
public enum AuthErrorCode {

    SUCCESS(0, "success"),

    PARAMS_ERR(10000, "request params err"),

    NO_PERMISSION(10001, "has no permission"),

    LOGIN_INVALID(10002, "account login invalid"),

    SERVICE_ERR(10003, "service err"),

    UN_SUPPORT_OPERATION(10004, "not support operation"),

    ILLEGAL_LOGIN_TYPE(10005, "illegal login type"),

    NOT_LOGIN_IN(10006, "xiaomi account is not login in"),

    NOT_CN_ROM(10007, "global rom not support"),

    UN_SET_LOCK_SCREEN(10008, "not set screen lock"),

    ACCOUNT_CHANGED(10009, "xiaomi account has changed"),

    NOT_PERMISSION_REGISTER_LISTENER(20001, "has no permission register listener"),

    CHOSE_OTHER_LOGIN(30000, "user chose other way to login"),

    CLOSE_QUICK_LOGIN_PAGE(30001, "user close quick login page"),

    ILLEGAL_QUICK_LOGIN_INTENT(30002, "illegal quick login intent"),

    TRY_LOGIN_ACCOUNT_FAIL(30003, "The user has not completed the login"),

    ACCOUNT_NOT_SUPPORT_PHONE_NUMBER(30004, "current account not support phone number"),

    NOT_PERMISSION_CANCEL_QUICK_LOGIN(30005, "has no permission cancel quick login"),

    QUICK_LOGIN_PAGE_FINISHED(30006, "quick login page has finished"),


    /**
     * The service puts this code into the result when handling throws, with the exception message
     * in place of this text.
     */
    UNKNOWN_ERROR(-1, "unknown error");

    /**
     * Numeric value written into result Bundles, and the value callers compare.
     */
    public final int code;

    /**
     * Readable text that accompanies the code.
     */
    public final String message;

    AuthErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

}
