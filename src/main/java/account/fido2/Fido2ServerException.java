package account.fido2;

/**
 * The account server refused a FIDO2 request with the given code and a message for the user.
 */
public class Fido2ServerException extends Exception {
    public final int code;

    public Fido2ServerException(int code, String message) {
        super(message);
        this.code = code;
    }
}
