package quicklogin;

/**
 * The server's answer whether quick login is offered to a caller for the signed-in account: code 0
 * means yes, and then markPhoneNumber is the account's phone number, masked for display.
 */
public class SupportResult {
    public final int code;
    public final String description;
    public final String markPhoneNumber;

    public SupportResult(int code, String description, String markPhoneNumber) {
        this.code = code;
        this.description = description;
        this.markPhoneNumber = markPhoneNumber;
    }

    @Override
    public String toString() {
        return "SupportResult{code=" + code + ", description=" + description + "}";
    }
}
