package exception;

import account.error.ResponseException;

/**
 * The server failed to handle the request (an HTTP 5xx answer).
 */
public class ServerException extends ResponseException {
    public ServerException(int responseCode, String message) {
        super(responseCode, message);
    }
}
