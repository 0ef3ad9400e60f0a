package decoder;

/**
 * CBOR data that could not be decoded: cut short, or not of the expected shape.
 */
public class LoginFragmentFactory extends Exception {
    public LoginFragmentFactory(String message) {
        super(message);
    }
}
