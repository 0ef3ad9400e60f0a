package com.xiaomi.fido2sdk.common;

import org.json.JSONObject;

/**
 * A credential that the device's FIDO2 client holds: whose it is, its id, and whether the user's
 * enrolled verifications (fingerprints) changed since it was made.
 */
public class Fido2RegisteredDetails {
    public final String userId;
    public final String credentialID;
    public final UvsStatus uvsStatus;

    public Fido2RegisteredDetails(String userId, String credentialID, UvsStatus uvsStatus) {
        this.userId = userId;
        this.credentialID = credentialID;
        this.uvsStatus = uvsStatus;
    }

    /**
     * Reads one entry of the client's credential list; null for a missing entry or one without a
     * credential id.
     */
    public static Fido2RegisteredDetails parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        String credentialId = json.optString("credentialId", "");
        if (credentialId.isEmpty()) {
            return null;
        }
        return new Fido2RegisteredDetails(json.optString("userId", ""), credentialId,
                UvsStatus.fromValue(json.optInt("uvsStatus", UvsStatus.UNKNOWN.value)));
    }

    @Override
    public String toString() {
        return "Fido2RegisteredDetails{userId=" + userId + ", credentialID=" + credentialID + ", uvsStatus=" + uvsStatus + '}';
    }

    /** value is what the account server gets as "isUvsChange". */
    public enum UvsStatus {
        UNKNOWN(-1), UNCHANGED(0), CHANGED(1);

        public final int value;

        UvsStatus(int value) {
            this.value = value;
        }

        static UvsStatus fromValue(int value) {
            for (UvsStatus status : values()) {
                if (status.value == value) {
                    return status;
                }
            }
            return UNKNOWN;
        }
    }
}
