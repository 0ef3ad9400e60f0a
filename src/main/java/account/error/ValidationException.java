/*
 * Checked exception carrying an array of validation error strings; it has no message.
 */
package account.error;

public class ValidationException extends Exception {

    private final String[] errors;

    public ValidationException(String[] errors) {
        super();
        this.errors = errors;
    }

    public String[] getErrors() {
        return errors;
    }
}
