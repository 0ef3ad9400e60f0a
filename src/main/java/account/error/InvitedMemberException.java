package account.error;

import com.xiaomi.accountsdk.account.data.InvitedMemberResult;

/**
 * Exception for a failed invitation of a new member.
 */
public class InvitedMemberException extends Exception {
    private final InvitedMemberResult.InviteError errorCode;

    public InvitedMemberException(InvitedMemberResult.InviteError errorCode) {
        // The message is taken from errorCode.message, so errorCode must not be null here.
        this(errorCode, errorCode.message);
    }

    public InvitedMemberException(InvitedMemberResult.InviteError errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public InvitedMemberResult.InviteError getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Puts the code ahead of the default text so both appear in logs.
        sb.append("errorCode=").append(errorCode).append(", ").append(super.toString());
        return sb.toString();
    }
}
