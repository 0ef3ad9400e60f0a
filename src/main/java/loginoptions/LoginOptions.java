package loginoptions;

/** How a phone number signs in, as the server answers for it: by SMS ticket or by password. */
public class LoginOptions {
    public enum Type {
        ticket,
        password
    }

    public final Type type;

    public LoginOptions(Type type) {
        this.type = type;
    }
}
