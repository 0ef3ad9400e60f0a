package exception;

/**
 * No account is signed in on the device.
 */
public class NoAccountException extends Exception {
    public NoAccountException() {
        super("no account");
    }
}
