package callback;

/**
 * A callback that is handed two values.
 */
public interface TwoArgCallback {
    void call(Object first, Object second);
}
