package com.xiaomi.accountsdk.request;

import com.xiaomi.accountsdk.account.ServerError;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;

/**
 * The server answered, but not with what was asked for: a body that can't be read, or a result
 * code that reports a failure. {@link #code} holds that result code (-1 when there is none), and a
 * failure the server describes for the user comes with its {@link PassThroughErrorInfo}.
 */
public class InvalidResponseException extends Exception {
    public final int code;
    public String stsUrl;
    public boolean stsFailed = false;
    private final PassThroughErrorInfo passThroughErrorInfo;
    private ServerError serverError;

    public InvalidResponseException(String message) {
        this(-1, message, (PassThroughErrorInfo) null);
    }

    public InvalidResponseException(String message, Throwable cause) {
        super(message, cause);
        this.code = -1;
        this.passThroughErrorInfo = null;
    }

    public InvalidResponseException(int code, String message) {
        this(code, message, (PassThroughErrorInfo) null);
    }

    public InvalidResponseException(String message, PassThroughErrorInfo passThroughErrorInfo) {
        this(passThroughErrorInfo == null ? -1 : passThroughErrorInfo.getCode(), message, passThroughErrorInfo);
    }

    public InvalidResponseException(PassThroughErrorInfo passThroughErrorInfo) {
        this(passThroughErrorInfo == null ? null : passThroughErrorInfo.getDescription(), passThroughErrorInfo);
    }

    public InvalidResponseException(int code, String message, PassThroughErrorInfo passThroughErrorInfo) {
        super(message);
        this.code = code;
        this.passThroughErrorInfo = passThroughErrorInfo;
    }

    public InvalidResponseException(ServerError serverError, String message) {
        this(serverError == null ? -1 : serverError.getCode(), message, (PassThroughErrorInfo) null);
        this.serverError = serverError;
    }

    public PassThroughErrorInfo getPassThroughErrorInfo() {
        return passThroughErrorInfo;
    }

    public ServerError getServerError() {
        return serverError;
    }

    public void setStsUrl(String stsUrl) {
        this.stsUrl = stsUrl;
        this.stsFailed = true;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("code: ").append(code).append("\n");
        if (stsFailed) {
            builder.append(stsUrl).append(" sts url request error \n");
        }
        return builder.append(super.toString()).toString();
    }
}
