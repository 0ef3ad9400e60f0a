/*
 * Stand-in for the phone's secure-hardware credential (behind the maker's device credential SDK,
 * not served): the device's one key pair, made with java.security the first time it is asked for
 * and kept for as long as the process (this device) runs, and the fid that names it (the hex SHA-256
 * of its public key, 32 digits). CredentialClient and SecurityDeviceCredentialManager sign with it.
 */
package com.xiaomi.security.devicecredential;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;

final class DeviceCredential {
    private static KeyPair sKeyPair;
    private static String sFid;

    private DeviceCredential() {
    }

    private static synchronized KeyPair keyPair() throws GeneralSecurityException {
        if (sKeyPair == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(256);
            KeyPair keyPair = generator.generateKeyPair();
            StringBuilder fid = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(keyPair.getPublic().getEncoded())) {
                fid.append(String.format("%02x", b & 0xff));
            }
            sFid = fid.substring(0, 32);
            sKeyPair = keyPair;
        }
        return sKeyPair;
    }

    static synchronized String fid() throws GeneralSecurityException {
        keyPair();
        return sFid;
    }

    /** The SHA256withECDSA signature of {@code data} with the device's private key. */
    static byte[] sign(byte[] data) throws GeneralSecurityException {
        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initSign(keyPair().getPrivate());
        signature.update(data);
        return signature.sign();
    }
}
