/*
 * Checked exception that carries an integer code and an expiry timestamp along with the message
 * and optional cause.
 */
package app.security;

public class CodedExpiryException extends Exception {
    public final int code;
    public final long expiryTime;

    public CodedExpiryException(int code, long expiryTime, String message) {
        this(code, expiryTime, message, null);
    }

    public CodedExpiryException(int code, long expiryTime, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
        this.expiryTime = expiryTime;
    }

    /**
     * createExpiring fixes code 2 and sets expiryTime to the current epoch milliseconds plus
     * 86,400,000, which is one day ahead.
     */
    public static CodedExpiryException createExpiring(String message) {
        return new CodedExpiryException(2, System.currentTimeMillis() + 86400000L, message);
    }
}
