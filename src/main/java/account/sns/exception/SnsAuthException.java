package account.sns.exception;

/**
 * The social platform did not give the user info that its token should give.
 */
public class SnsAuthException extends Exception {
    public SnsAuthException(String message) {
        super(message);
    }
}
