package utils;

import java.nio.charset.StandardCharsets;

import account.deviceid.HexMd5Coder;

/**
 * The device's fid and the signing with its key, through the signer that the app sets; and the
 * hashed form of a device id.
 */
public class DeviceIdUtils {

    /**
     * Signs with the device's key and tells the fid that goes with it.
     */
    public interface Signer {
        byte[] sign(byte[] data) throws DeviceIdException;

        boolean canSign() throws DeviceIdException;

        String getFid() throws DeviceIdException;
    }

    /**
     * The fid or the signature could not be had.
     */
    public static class DeviceIdException extends account.error.DeviceIdException {
        public DeviceIdException(String message) {
            super(message);
        }

        public DeviceIdException(Throwable cause) {
            super(cause);
        }
    }

    private static final DeviceIdUtils INSTANCE = new DeviceIdUtils();
    private static volatile Signer sSigner;

    public static void setFidSigner(Signer signer) {
        sSigner = signer;
    }

    public static DeviceIdUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Whether a signer is set and the device can sign with it.
     */
    public boolean isSupported() throws DeviceIdException {
        Signer signer = sSigner;
        return signer != null && signer.canSign();
    }

    public String getFid() throws DeviceIdException {
        return signer().getFid();
    }

    public byte[] sign(byte[] data) throws DeviceIdException {
        return signer().sign(data);
    }

    private static Signer signer() throws DeviceIdException {
        Signer signer = sSigner;
        if (signer == null) {
            throw new DeviceIdException("no fid signer set");
        }
        return signer;
    }

    /**
     * The MD5 of the id in lowercase hex.
     */
    public static String hashDeviceId(String deviceId) {
        return HexMd5Coder.md5Digest(deviceId.getBytes(StandardCharsets.UTF_8));
    }
}
