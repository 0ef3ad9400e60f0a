/*
 * Hashes a string's default-charset bytes with SHA-1, Base64-encodes the 20-byte digest with the
 * given flags and keeps its first 16 characters; null input yields null.
 */
package account.deviceid;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 对数据做 SHA1 摘要并截取一部分使用
 */
public abstract class ShortSha1Digest {

    /**
     * 根据 sha 1 截取 16 长度的签名
     */
    public static String shortSha1(String data) {
        return sha1Base64(data, Base64.URL_SAFE);
    }

    /**
     * 返回 data 的 sha1 摘要经 Base64 编码后的前 16 长度的字符串
     */
    public static String sha1Base64(String data, int base64Flags) {
        if (data == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            byte[] hash = digest.digest(data.getBytes());
            String base64 = Base64.encodeToString(hash, base64Flags);
            // Twenty bytes encode to at least 27 Base64 characters, so the 16-character cut always
            // fits.
            return base64.substring(0, 16);
        } catch (NoSuchAlgorithmException ex) {
            // A missing SHA1 algorithm surfaces as an unchecked exception rather than a null
            // result.
            throw new IllegalStateException("failed to init SHA1 digest");
        }
    }

}
