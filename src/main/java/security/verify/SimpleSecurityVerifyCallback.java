package security.verify;

/**
 * A callback that only handles a passed check.
 */
public abstract class SimpleSecurityVerifyCallback implements SecurityVerifyCallback {
}
