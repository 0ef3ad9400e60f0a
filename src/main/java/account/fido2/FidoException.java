/*
 * Checked exception that carries a numeric error code alongside its message, both as public final
 * fields.
 */
package account.fido2;

public class FidoException extends Exception {
    public final int code;
    public final String message;

    public FidoException(int code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }
}
