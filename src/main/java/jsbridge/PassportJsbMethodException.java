package jsbridge;

/**
 * A passport web page's call of a bridge method failed.
 */
public class PassportJsbMethodException extends JsbMethodException {
    public PassportJsbMethodException(int code, String message) {
        super(code, message);
    }
}
