package snsbind;

/**
 * A social sign-in that can't go on as it is.
 */
public class SnsException extends Exception {

    public SnsException(String message) {
        super(message);
    }

    /**
     * The social account is not bound to an account yet; the bind page is at the given url.
     */
    public static class BindRequiredException extends SnsException {
        private final String bindUrl;

        public BindRequiredException(String bindUrl) {
            super("bind required");
            this.bindUrl = bindUrl;
        }

        public String getBindUrl() {
            return bindUrl;
        }
    }

    /**
     * The account can't bind more social accounts.
     */
    public static class BindLimitException extends SnsException {
        public BindLimitException(String message) {
            super(message);
        }
    }
}
