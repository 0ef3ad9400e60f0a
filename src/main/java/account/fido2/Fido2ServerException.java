package account.fido2;

/**
 * The account server refused a FIDO2 request with the given code and a message for the user. It
 * is a FidoException, the type that the security page checks for these codes.
 */
public class Fido2ServerException extends FidoException {
    public Fido2ServerException(int code, String message) {
        super(code, message);
    }
}
