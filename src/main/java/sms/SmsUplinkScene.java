package sms;

/**
 * Why an uplink SMS is sent; its value names the scene in the SMS body and to the server.
 */
public enum SmsUplinkScene {
    LOGIN("login");

    private final String value;

    SmsUplinkScene(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getCode() {
        return value;
    }

    public String getOperationName() {
        return value;
    }
}
