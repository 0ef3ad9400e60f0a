package uplink;

/**
 * The gateway number that uplink SMS go to.
 */
public class GatewayInfo {
    public final String number;

    public GatewayInfo(String number) {
        this.number = number;
    }
}
