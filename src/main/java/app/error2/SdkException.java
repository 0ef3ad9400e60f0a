package app.error2;

/**
 * Checked SDK error; the cause-only form takes its message from the cause's toString.
 */
public class SdkException extends Exception {

    /**
     * Message-only form leaves the cause unset.
     */
    public SdkException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Constructs a new {@code SdkException} with the current stack trace, the
     * specified detail message and the specified cause.
     *
     * @param detailMessage
     *            the detail message for this exception.
     * @param throwable
     *            the cause of this exception.
     */
    public SdkException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    /**
     * Constructs a new {@code SdkException} with the current stack trace and
     * the specified cause.
     *
     * @param throwable
     *            the cause of this exception.
     */
    public SdkException(Throwable throwable) {
        super(throwable);
    }
}
