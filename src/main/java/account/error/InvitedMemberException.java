package account.error;

import com.xiaomi.accountsdk.account.data.InvitedMemberResult;

/**
 * Exception for a failed invitation of a new member.
 */
public class InvitedMemberException extends Exception {
    private final InvitedMemberResult.c_2 errorCode;

    public InvitedMemberException(InvitedMemberResult.c_2 errorCode) {
        // The message is taken from errorCode.b, so errorCode must not be null here.
        this(errorCode, errorCode.b);
    }

    public InvitedMemberException(InvitedMemberResult.c_2 errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public InvitedMemberResult.c_2 getErrorCode() {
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
