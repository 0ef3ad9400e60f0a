/*
 * Pairs an auth response interface with the caller's package name, and its toString prints only
 * the package name, leaving the response out.
 */
package quicklogin;

import com.xiaomi.account.authquicklogin.IXiaomiAccountAuthResponse;

public class QuickLoginListenerInfo {
    public final IXiaomiAccountAuthResponse response;
    public final String callerPackageName;

    public QuickLoginListenerInfo(IXiaomiAccountAuthResponse response, String callerPackageName) {
        this.response = response;
        this.callerPackageName = callerPackageName;
    }

    @Override
    public String toString() {
        return "QuickLoginListenerInfo{" +
                "callerPackageName='" + callerPackageName + '\'' +
                '}';
    }
}
