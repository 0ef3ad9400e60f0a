package u6;

/**
 * What the user is about to do that needs a fresh proof of identity. The server is told the
 * constant's name and decides whether the stored identity token still covers it.
 */
public enum IdentityAuthType {
    CHANGE_PASSWORD,
    SEND_EMAIL_ACTIVATE_MESSAGE,
    MODIFY_SAFE_PHONE,
    BIND_SNS
}
