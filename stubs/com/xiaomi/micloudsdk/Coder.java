/*
 * Stand-in for the maker's cloud SDK class com.xiaomi.micloudsdk.Coder (not served).
 */
package com.xiaomi.micloudsdk;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Coder {
    /** The MD5 digest of the data as 32 lower-case hex digits. */
    public static String getDataMd5Digest(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
