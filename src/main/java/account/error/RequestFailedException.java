package account.error;

/**
 * A query to the server failed for a reason the server gave.
 */
public class RequestFailedException extends Exception {
    public RequestFailedException(String message) {
        super(message);
    }
}
