/*
 * Checked exception for account failures, carrying a message, a cause, or both.
 */
package account.error;

public class AccountException extends Exception {
    public AccountException(String message) {
        super(message);
    }

    public AccountException(String msg, Throwable e) {
        super(msg, e);
    }

    public AccountException(Throwable t) {
        super(t);
    }
}
