/*
 * Checked exception for a server-restricted user, with a default or custom message.
 */
package account.error;

public class UserRestrictedException extends Exception {
    public UserRestrictedException() {
        super("User has been restricted by server");
    }

    public UserRestrictedException(String message) {
        super(message);
    }
}
