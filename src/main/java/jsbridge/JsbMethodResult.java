package jsbridge;

/**
 * The answer of a JsbMethod.
 */
public class JsbMethodResult extends PassportJsbMethodResult {
    public JsbMethodResult(boolean result) {
        super(result);
    }
}
