package account.risk;

/**
 * Exception carrying a risk error code and message.
 */
public class RiskException extends Exception {
    public final String errorCode;
    public final String errorMessage;

    /**
     * The message is not passed to Exception, so getMessage() stays null.
     */
    public RiskException(String code, String message) {
        this.errorCode = code;
        this.errorMessage = message;
    }
}
