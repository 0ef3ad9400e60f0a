package u6;

/**
 * A sign-in QR code as the server issued it: the address of its image, the address that waits for
 * another device to confirm it, the server's tip for the user (may be null) and the service the
 * sign-in is for.
 */
public class QrInfo {
    public final String url;
    public final String lp;
    public final String tip;
    public final String serviceId;

    public QrInfo(String url, String lp, String tip, String serviceId) {
        this.url = url;
        this.lp = lp;
        this.tip = tip;
        this.serviceId = serviceId;
    }
}
