package account.sns;

/**
 * What a request to one of the account's services carries: the user ids and that service's token
 * and security. {@link com.xiaomi.accountsdk.account.data.PassportInfo} is the one the app builds.
 */
public interface SessionInfo {
    String getUserId();

    String getCUserId();

    String getServiceToken();

    String getSecurity();
}
