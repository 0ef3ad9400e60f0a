package com.xiaomi.fido2sdk.mifido2api.parameter;

import androidx.annotation.Nullable;

/**
 * the fido authenticator by selection criteria.
 */
public class AuthenticatorSelection {
    /**
     * authenticator's attachment modality
     */
    protected Attachment authenticatorAttachment;

    /**
     * authenticator's require the generated credential to be stored
     * in the authenticator's internal storage
     * as a discoverable credential
     */
    protected Boolean requireResidentKey;

    /**
     * the degree to which the Relying Party wishes to verify the user's identity
     */
    protected UserVerificationRequirement userVerification;

    /**
     * ctor of AuthenticatorSelection
     *
     * @param authenticatorAttachment - specification is provided
     *                                by Relying Parties to refine
     *                                the available authenticators to use in the operation
     * @param requireResidentKey - discoverable credential is requested
     * @param userVerification    - user should be verified during authenticator
     *                                for WebAuthn or FIDO
     */
    public AuthenticatorSelection(final Attachment authenticatorAttachment,
                                  final Boolean requireResidentKey,
                                  final UserVerificationRequirement userVerification){
        // No argument is checked, so any of the three may be null; the nullable getters pass that
        // null straight through.
        this.authenticatorAttachment = authenticatorAttachment;
        // Kept as a boxed Boolean so that null stays distinct from false; unboxing a null value
        // here would throw NullPointerException.
        this.requireResidentKey = requireResidentKey;
        this.userVerification = userVerification;
    }

    @Nullable
    public Attachment getAuthenticatorAttachment() {
        return authenticatorAttachment;
    }

    @Nullable
    public Boolean getRequireResidentKey() {
        return requireResidentKey;
    }

    @Nullable
    public UserVerificationRequirement getUserVerification() {
        return userVerification;
    }
}
