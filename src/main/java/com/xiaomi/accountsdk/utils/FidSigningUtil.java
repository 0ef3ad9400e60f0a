package com.xiaomi.accountsdk.utils;

import utils.DeviceIdUtils;

/**
 * Signing with the device's key (its fid credential) for the account SDK's requests, through the
 * signer that the app sets.
 */
public abstract class FidSigningUtil {

    /**
     * Signs with the device's key.
     */
    public interface IFidSigner {
        boolean canSign() throws FidSignException;

        byte[] sign(byte[] data) throws FidSignException;

        /**
         * The fid that goes with the key, as the app's device id signer tells it.
         */
        default String getFid() throws FidSignException {
            try {
                return DeviceIdUtils.getInstance().getFid();
            } catch (DeviceIdUtils.DeviceIdException e) {
                throw new FidSignException(e);
            }
        }
    }

    /**
     * The device could not tell whether it can sign, or could not sign.
     */
    public static class FidSignException extends Exception {
        public FidSignException(Throwable cause) {
            super(cause);
        }
    }

    private static volatile IFidSigner sFidSigner;

    public static void setFidSigner(IFidSigner fidSigner) {
        sFidSigner = fidSigner;
    }

    /** The signer that the app set, or null. */
    public static IFidSigner getFidSigner() {
        return sFidSigner;
    }
}
