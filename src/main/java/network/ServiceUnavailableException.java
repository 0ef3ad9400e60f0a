package network;

import account.error.ResponseException;

/**
 * The server can't take the request for now (HTTP 503).
 */
public class ServiceUnavailableException extends ResponseException {
    public ServiceUnavailableException(String message) {
        super(503, message);
    }
}
