package account2;

/**
 * Constructor is package-private, so only this package creates it.
 */
public class DeviceIdException extends Exception {
    DeviceIdException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
