package account.error;

/**
 * The phone number is not verified yet, so the server does not take it.
 */
public class UnverifiedPhoneException extends Exception {
    public UnverifiedPhoneException(String message) {
        super(message);
    }
}
