/*
 * Checked exception for bad parameters, with the given message.
 */
package account.error;

public class ParamException extends Exception {
    public ParamException(String message) {
        super(message);
    }
}
