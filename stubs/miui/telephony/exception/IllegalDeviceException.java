/*
 * Stand-in for the maker's system API miui.telephony.exception.IllegalDeviceException (not
 * served): the device has no usable device id.
 */
package miui.telephony.exception;

public class IllegalDeviceException extends Exception {
    public IllegalDeviceException(String message) {
        super(message);
    }
}
