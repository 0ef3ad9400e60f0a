package account.login;

/**
 * A sign-in or registration with a phone number: the number and the ticket (SMS code or ticket
 * token) that proves it.
 */
public class LoginTask {
    public final String phone;
    public final String ticket;

    public LoginTask(String phone, String ticket) {
        this.phone = phone;
        this.ticket = ticket;
    }
}
