/*
 * Lists the configuration sections: serverKey names the section in the request's keys parameter
 * and in the response, and the two flags decide whether its cache keys include the locale or
 * region and whether they are wiped when that value changes.
 */
package accountconfig;

public enum ConfigKey {
    CLOUD_STATUS("cloudStatus", false, false),
    CLOUD_MEMBER_STATUS("cloudMemberStatus", false, false),
    ACCOUNT_NOTIFICATION("accountNotification", true, false),
    LOGIN_AND_REGISTER_FLOW("register", false, true),
    PUSH("push", false, false),
    SECURITY("securityInfo", false, true),
    SCENE_ALERT("melriTec", false, true),
    FIDO2("fido2", false, false),
    WEBVIEW_CLEAR_CACHE("sys", false, false),
    ACCOUNT_UPDATE_ASSIGN_BROADCAST("accountUpdateAssignBroadcast", false, false);

    public final boolean localeSensitive;
    public final String serverKey;
    public final boolean regionSensitive;

    ConfigKey(String serverKey, boolean localeSensitive, boolean regionSensitive) {
        this.serverKey = serverKey;
        this.localeSensitive = localeSensitive;
        this.regionSensitive = regionSensitive;
    }
}
