package jsbridge;

/**
 * A page's call of a bridge method failed; the code goes back to the page with the message.
 */
public class JsbMethodException extends Exception {
    public final int code;

    public JsbMethodException(int code, String message) {
        super(message);
        this.code = code;
    }
}
