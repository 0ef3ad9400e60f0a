/*
 * Checked exception with an optional description as its message.
 */
package account.error;

public class GenericException extends Exception {
    public GenericException() {
        super();
    }

    public GenericException(String desc) {
        super(desc);
    }
}
