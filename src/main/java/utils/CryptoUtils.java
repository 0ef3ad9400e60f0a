package utils;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import account.error.AccountException;

/**
 * The RSA key pairs of the device-security signing: making them, reading a stored private key
 * back (PKCS#8) and signing with it.
 */
public final class CryptoUtils {
    private static final String KEY_ALGORITHM = "RSA";
    private static final String SIGN_ALGORITHM = "SHA1withRSA";

    private CryptoUtils() {
    }

    public static KeyPair generateKeyPair(int keySize) throws AccountException {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(KEY_ALGORITHM);
            generator.initialize(keySize);
            return generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new AccountException(e);
        }
    }

    public static PrivateKey decodePrivateKey(byte[] encoded) throws AccountException {
        try {
            return KeyFactory.getInstance(KEY_ALGORITHM).generatePrivate(new PKCS8EncodedKeySpec(encoded));
        } catch (GeneralSecurityException e) {
            throw new AccountException(e);
        }
    }

    /** The RSA signature of {@code data} made with {@code key}. */
    public static byte[] encryptWithKey(byte[] data, PrivateKey key) throws AccountException {
        try {
            Signature signature = Signature.getInstance(SIGN_ALGORITHM);
            signature.initSign(key);
            signature.update(data);
            return signature.sign();
        } catch (GeneralSecurityException e) {
            throw new AccountException(e);
        }
    }
}
