package account.passport;

import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;

/**
 * The answer to a request whose failure the server explains itself: its code (0 on success) and
 * description, the switch status the request set or read, and the server's error texts.
 */
public class PassThroughResult {
    public int code;
    public String description;
    public String status;
    public PassThroughErrorInfo errorInfo;
}
