package exception;

/**
 * The server sends the login on to another page, at the given url.
 */
public class ServerRedirectException extends Exception {
    private final String url;

    public ServerRedirectException(String url) {
        super("redirect to " + url);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
