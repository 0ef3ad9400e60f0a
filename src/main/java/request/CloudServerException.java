package request;

/**
 * The cloud service answered a request with an error.
 */
public class CloudServerException extends Exception {
    public CloudServerException(String message) {
        super(message);
    }
}
