/*
 * Checked exception for verification failures, with the given message.
 */
package account.error;

public class VerifyException extends Exception {
    public VerifyException(String message) {
        super(message);
    }
}
