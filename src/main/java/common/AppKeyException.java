package common;

/**
 * Getting the app key failed; the code tells at which step.
 */
public class AppKeyException extends Exception {
    public final int code;

    public AppKeyException(int code, String message) {
        super(message);
        this.code = code;
    }

    public AppKeyException(int code, Throwable cause) {
        super(cause);
        this.code = code;
    }
}
