/*
 * Abstract base for failed responses. It keeps the response code and an optional failed STS URL,
 * and toString shows both ahead of the message.
 */
package account.error;

public abstract class ResponseException extends Exception {
    /**
     * Response code when request.
     */
    public final int responseCode;
    public String stsUrl;
    public boolean stsFailed = false;

    public ResponseException(int responseCode, String message) {
        super(message);
        this.responseCode = responseCode;
    }

    public void setStsUrl(String stsUrl) {
        this.stsUrl = stsUrl;
        // Setting a URL flags the STS step as failed, so toString prints it.
        this.stsFailed = true;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder("response code: ").append(responseCode).append("\n");
        if (stsFailed) {
            stringBuilder.append(stsUrl).append(" sts url request error \n");
        }
        stringBuilder.append(super.toString());
        return stringBuilder.toString();
    }
}
