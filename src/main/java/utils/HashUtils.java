package utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests of bytes and text, raw or in lowercase hex.
 */
public abstract class HashUtils {

    public static byte[] sha1(byte[] data) {
        return digest("SHA-1", data);
    }

    public static String sha1Hex(byte[] data) {
        return toHex(sha1(data));
    }

    public static String md5Hex(byte[] data) {
        return toHex(digest("MD5", data));
    }

    /**
     * The SHA-256 of the text's UTF-8 bytes.
     */
    public static byte[] hash(String text) {
        return digest("SHA-256", text.getBytes(StandardCharsets.UTF_8));
    }

    public static String toHex(byte[] data) {
        StringBuilder builder = new StringBuilder(data.length * 2);
        for (byte b : data) {
            builder.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return builder.toString();
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(algorithm + " not available", e);
        }
    }
}
