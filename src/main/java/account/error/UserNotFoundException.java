package account.error;

/**
 * No such a user.
 */
public class UserNotFoundException extends Exception {
    /**
     * Fixed message; callers tell this case apart by type.
     */
    public UserNotFoundException() {
        super("No such a user");
    }
}
