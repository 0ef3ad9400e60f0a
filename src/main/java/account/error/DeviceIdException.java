package account.error;

/**
 * No device id could be had for this device.
 */
public class DeviceIdException extends Exception {
    public DeviceIdException(String message) {
        super(message);
    }

    public DeviceIdException(Throwable cause) {
        super(cause);
    }

    public DeviceIdException(String message, Throwable cause) {
        super(message, cause);
    }
}
