package errors;

import com.xiaomi.account.R;
import com.xiaomi.accountsdk.account.XMPassportSettings;
import com.xiaomi.passport.uicontroller.UiController;

/**
 * The message shown for each sign-in error. The sign-in pages read the message's string resource
 * under several names (messageId, message, stringRes, errorMessageId); all hold the same id. The
 * static lookups give the text for an error code, or its id.
 */
public enum ErrorMessages {
    ERROR_UNKNOWN(R.string.error_unknown),
    ERROR_NETWORK(R.string.error_network),
    ERROR_SERVER(R.string.error_server),
    ERROR_AUTH_FAIL(R.string.error_auth_fail),
    ERROR_ACCESS_DENIED(R.string.error_access_denied),
    ERROR_INVALID_PHONE_NUM(R.string.error_phone_num_invalid),
    ERROR_PHONE_TICKET(R.string.error_ticket_invalid),
    ERROR_SEND_PHONE_VCODE_REACH_LIMIT(R.string.error_sms_reach_limit),
    ERROR_PHONE_REG_RESTRICTED(R.string.feature_restricted),
    ERROR_USER_ACTION_RESTRICTED(R.string.feature_restricted);

    public final int messageId;
    public final int message;
    public final int stringRes;
    public final int errorMessageId;

    ErrorMessages(int messageId) {
        this.messageId = messageId;
        this.message = messageId;
        this.stringRes = messageId;
        this.errorMessageId = messageId;
    }

    private static int of(String codeName) {
        for (ErrorMessages m : values()) {
            if (m.name().equals(codeName)) {
                return m.messageId;
            }
        }
        return ERROR_UNKNOWN.messageId;
    }

    /** The message of the code, read in the application's language. */
    public static String getErrorMessage(UiController.ErrorCode code) {
        return text(of(code == null ? null : code.name()));
    }

    public static String getMessageId(UiController.ErrorCode code) {
        return getErrorMessage(code);
    }

    public static String getMessage(UiController.ErrorCode code) {
        return text(getMsgIdGivenErrorCode(code));
    }

    public static int getMsgIdGivenErrorCode(UiController.ErrorCode code) {
        return of(code == null ? null : code.name());
    }

    private static String text(int messageId) {
        return XMPassportSettings.getApplicationContext().getString(messageId);
    }
}
