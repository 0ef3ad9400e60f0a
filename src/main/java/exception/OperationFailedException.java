package exception;

/**
 * The operation ran but did not succeed.
 */
public class OperationFailedException extends Exception {
    public OperationFailedException(String message) {
        super(message);
    }
}
