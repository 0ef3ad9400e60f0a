package com.xiaomi.fido2sdk.common;

/**
 * One way of verifying the user that the device's FIDO2 client offers.
 */
public class SupportedAuthenticator {
    /** The authenticator's id (its AAGUID as a UUID string). */
    public final String uuid;
    public final Authenticator authenticator;
    public final Platform platform;

    public SupportedAuthenticator(String uuid, Authenticator authenticator, Platform platform) {
        this.uuid = uuid;
        this.authenticator = authenticator;
        this.platform = platform;
    }

    @Override
    public String toString() {
        return "SupportedAuthenticator{uuid=" + uuid + ", authenticator=" + authenticator + ", platform=" + platform + '}';
    }

    /**
     * index is the number the device's client reports for it; authType the number the account
     * server and web pages use for it.
     */
    public enum Authenticator {
        FINGERPRINT(2, 2);

        public final int index;
        public final int authType;

        Authenticator(int index, int authType) {
            this.index = index;
            this.authType = authType;
        }

        /** Null when no authenticator has that index. */
        public static Authenticator fromIndex(int index) {
            for (Authenticator authenticator : values()) {
                if (authenticator.index == index) {
                    return authenticator;
                }
            }
            return null;
        }

        /** Null when no authenticator has that authType. */
        public static Authenticator fromAuthType(int authType) {
            for (Authenticator authenticator : values()) {
                if (authenticator.authType == authType) {
                    return authenticator;
                }
            }
            return null;
        }
    }

    /** The maker of the authenticator, by the four-character code in its id. */
    public enum Platform {
        NULL("");

        public final String code;

        Platform(String code) {
            this.code = code;
        }

        /** NULL for a code that names no known maker. */
        public static Platform getManufacture(String code) {
            for (Platform platform : values()) {
                if (platform.code.equalsIgnoreCase(code)) {
                    return platform;
                }
            }
            return NULL;
        }
    }
}
