package security.verify;

public interface SecurityVerifyCallback {
    void onVerifySuccess(SecurityVerifyResult result);

    /**
     * The user closed the check without passing it.
     */
    default void onVerifyCancel() {
    }
}
