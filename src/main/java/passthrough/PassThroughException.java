package passthrough;

import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;

/**
 * The server refused the request with an error to show the user as it is.
 */
public class PassThroughException extends Exception {
    private final PassThroughErrorInfo errorInfo;

    public PassThroughException(PassThroughErrorInfo errorInfo) {
        super(errorInfo == null ? null : errorInfo.getMessage());
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorInfo == null ? -1 : errorInfo.getCode();
    }

    public PassThroughErrorInfo getErrorInfo() {
        return errorInfo;
    }
}
