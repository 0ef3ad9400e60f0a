package u6;

import android.util.Pair;

/**
 * A refreshed sign-in: the new pass token with its secret ({@link #tokenInfo}), and whether the
 * user must still accept the consent (CTA) pages.
 */
public class LoginResult {
    public final Pair<String, String> tokenInfo;
    public final boolean needCta;

    public LoginResult(Pair<String, String> tokenInfo, boolean needCta) {
        this.tokenInfo = tokenInfo;
        this.needCta = needCta;
    }
}
