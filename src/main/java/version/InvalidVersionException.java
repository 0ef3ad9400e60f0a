package version;

/**
 * Checked exception for a version string that cannot be used, carrying a required message.
 */
public final class InvalidVersionException extends Exception {
    public InvalidVersionException(String str) {
        super(str);
        t9.m_2.e(str, "message");
    }
}
