package uplink;

/**
 * The server's answer to an uplink verification: the token that signs the phone in.
 */
public class VerifyResult {
    public final String token;

    public VerifyResult(String token) {
        this.token = token;
    }
}
