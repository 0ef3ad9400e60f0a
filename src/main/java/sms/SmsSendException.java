package sms;

/**
 * The SMS could not be sent.
 */
public class SmsSendException extends Exception {
    public SmsSendException(String message) {
        super(message);
    }
}
