package login;

/** The answer to a phone's ticket request: sign in with an SMS ticket or with the password. */
public class LoginResult {
    public enum ResultType {
        ticket,
        password
    }

    public final ResultType type;

    public LoginResult(ResultType type) {
        this.type = type;
    }
}
