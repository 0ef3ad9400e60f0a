package invite;

/** How sending an invitation through a channel ended. */
public enum InviteStatus {
    SENT,
    FAILED
}
