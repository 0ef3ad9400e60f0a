/*
 * I/O failure of an HTTP request that records the response code and, when set, the STS URL whose
 * request failed. toString puts both before the usual exception text.
 */
package account.error;

import java.io.IOException;

public class HttpException extends IOException {
    /**
     * Response code when request.
     */
    public final int responseCode;

    public String stsUrl;
    public boolean stsFailed = false;

    public HttpException(IOException ioException) {
        super(ioException);
        // A wrapped I/O error has no HTTP response, so the code is -1.
        this.responseCode = -1;
    }

    public HttpException(int responseCode, String message) {
        super(message);
        this.responseCode = responseCode;
    }

    /**
     * Setting a URL also marks the STS request as failed, which makes toString print it.
     */
    public void setStsUrl(String stsUrl) {
        this.stsUrl = stsUrl;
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
