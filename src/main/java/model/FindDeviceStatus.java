package model;

/**
 * What a Find Device status query gave: on SUCCESS whether Find Device is on and the device locked,
 * with the account and lock details; on FAILED the texts to show and whether a retry may help.
 */
public class FindDeviceStatus {
    public enum State {
        SUCCESS,
        FAILED
    }

    public State state;
    public boolean isOpen;
    public boolean isLocked;
    public boolean isDebtLocked;
    public String sessionUserId;
    public String displayId;
    public String phone;
    public String email;
    public String lockPrompt;
    public String lockPhone;
    public String errorTitle;
    public String errorMessage;
    public boolean retryable;
}
