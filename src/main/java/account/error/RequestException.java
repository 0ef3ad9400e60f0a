/*
 * Request failure with a description and optional detail text; without a server code the code is
 * -1.
 */
package account.error;

public class RequestException extends ServerException {
    public String detail;

    public RequestException(String desc) {
        this(null, desc);
    }

    public RequestException(String detail, String desc) {
        super(-1, desc);
        this.detail = detail;
    }

    public RequestException(int serverCode, String desc) {
        super(serverCode, desc);
    }
}
