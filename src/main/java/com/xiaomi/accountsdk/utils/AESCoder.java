package com.xiaomi.accountsdk.utils;

import android.util.Base64;

import com.xiaomi.accountsdk.request.CipherException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The encryption of an encrypted account request: each parameter value goes out, and the answer
 * comes back, as Base64 of AES/CBC/PKCS5 keyed by the first 16 bytes of the SHA-256 of the service
 * token's security. The IV is a fixed one, or the caller's (the account data provider's callers give theirs).
 */
public class AESCoder {
    private static final byte[] IV = "0102030405060708".getBytes(StandardCharsets.US_ASCII);

    private final SecretKeySpec key;
    private final byte[] iv;

    public AESCoder(String security) {
        this(security, IV);
    }

    public AESCoder(String security, byte[] iv) {
        key = new SecretKeySpec(keyBytes(security), "AES");
        this.iv = iv;
    }

    public String encrypt(String plain) throws CipherException {
        return Base64.encodeToString(encrypt(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public byte[] encrypt(byte[] plain) throws CipherException {
        try {
            return cipher(Cipher.ENCRYPT_MODE).doFinal(plain);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new CipherException("encrypt failed", e);
        }
    }

    public String decrypt(String encoded) throws CipherException {
        try {
            return new String(decrypt(Base64.decode(encoded, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new CipherException("decrypt failed", e);
        }
    }

    public byte[] decrypt(byte[] encrypted) throws CipherException {
        try {
            return cipher(Cipher.DECRYPT_MODE).doFinal(encrypted);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new CipherException("decrypt failed", e);
        }
    }

    private Cipher cipher(int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, key, new IvParameterSpec(iv));
        return cipher;
    }

    private static byte[] keyBytes(String security) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(security.getBytes(StandardCharsets.UTF_8));
            byte[] key = new byte[16];
            System.arraycopy(hash, 0, key, 0, key.length);
            return key;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
