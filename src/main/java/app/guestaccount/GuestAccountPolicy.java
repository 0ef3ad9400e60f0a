/*
 * Choices for which guest account source to use, or which to try first.
 */
package app.guestaccount;

public enum GuestAccountPolicy {
    USE_MIUI_GUEST_ACCOUNT_ONLY,
    USE_APP_GUEST_ACCOUNT_ONLY,
    TRY_MIUI_THEN_APP,
}
