/*
 * Checked exception with a fixed message for a wrong step-2 code.
 */
package account.error;

public class Step2Exception extends Exception {
    public Step2Exception() {
        super("wrong step2 code");
    }
}
