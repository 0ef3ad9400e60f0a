/*
 * Computes the MD5 digest of a byte array and renders it as lowercase hex. md5Digest returns null
 * for null or empty input, and it also logs a warning and returns null when the digest throws.
 */
package account.deviceid;

import common.Logger;

import java.security.MessageDigest;

public abstract class HexMd5Coder {

    public static String md5Digest(byte[] bytes) {
        if (bytes == null || bytes.length == 0)
            return null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(bytes);
            bytes = messageDigest.digest();
            return toHexString(bytes);

        } catch (Exception ex) {
            Logger.warn("AccountCoder", "getDataMd5Digest", ex);
            return null;
        }
    }

    public static String toHexString(byte[] data) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            // Each byte becomes two characters, high nibble first, each mapped to 0-9 or a-f.
            // Masking before the shift avoids sign extension, so byte 0xF3 gives "f3", and a
            // 16-byte MD5 gives 32 characters.
            int val = (data[i] & 0xF0) >> 4;
            if (val >= 0 && val <= 9) val = val + '0';
            else val = val - 10 + 'a';
            builder.append((char) val);
            val = data[i] & 0x0F;
            if (val >= 0 && val <= 9) val = val + '0';
            else val = val - 10 + 'a';
            builder.append((char) val);
        }
        return builder.toString();
    }
}
