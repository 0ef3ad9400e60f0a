/*
 * Abstract base for server-side errors that stores the server code, its description and an
 * optional failed STS URL. toString prints the code, the description, the STS line when flagged,
 * and then the standard exception text.
 */
package account.error;

public abstract class ServerException extends Exception {

    public final int serverCode;
    public final String desc;

    public String stsUrl;
    public boolean stsFailed = false;

    public ServerException(int serverCode, String desc) {
        this(serverCode, desc, null);
    }

    public ServerException(int serverCode, String desc, Throwable cause) {
        // The description is not the exception message. The message comes from the cause, so it is
        // null when no cause is given.
        super(cause);
        this.serverCode = serverCode;
        this.desc = desc;
    }

    public void setStsUrl(String stsUrl) {
        this.stsUrl = stsUrl;
        this.stsFailed = true;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder("server code: ");
        stringBuilder.append(serverCode).append("; ");
        stringBuilder.append("desc: ").append(desc).append("\n");
        if (stsFailed) {
            stringBuilder.append(stsUrl).append(" sts url request error \n");
        }
        stringBuilder.append(super.toString());
        return stringBuilder.toString();
    }
}
