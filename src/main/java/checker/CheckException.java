package checker;

/**
 * The state could not be read: bad parameters, a missing permission or a failed lookup.
 */
public class CheckException extends Exception {
    public CheckException(String message) {
        super(message);
    }

    public CheckException(Throwable cause) {
        super(cause);
    }
}
