package exception;

import account.error.ResponseException;

/**
 * The server refused the request's credentials (HTTP 401): the service token or pass token is no
 * longer valid.
 */
public class AuthFailedException extends ResponseException {
    public AuthFailedException(String message) {
        this(401, message);
    }

    public AuthFailedException(int responseCode, String message) {
        super(responseCode, message);
    }
}
