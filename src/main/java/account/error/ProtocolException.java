/*
 * Checked exception for protocol errors, with the given message.
 */
package account.error;

public class ProtocolException extends Exception {
    public ProtocolException(String msg) {
        super(msg);
    }
}
