package com.xiaomi.fido2sdk.common;

/**
 * A FIDO2 operation failed; {@link #getErrorCode()} tells why.
 */
public class Fido2Exception extends Exception {
    private final Fido2ErrorCode errorCode;

    public Fido2Exception(Fido2ErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    /**
     * A failure with no code of its own counts as {@link Fido2ErrorCode#PARAMS_ERR}: the given
     * parameters could not be used.
     */
    public Fido2Exception(String message) {
        this(Fido2ErrorCode.PARAMS_ERR, message);
    }

    public Fido2ErrorCode getErrorCode() {
        return errorCode;
    }
}
