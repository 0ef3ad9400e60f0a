package encoding;

import android.util.Base64;

/**
 * Turns bytes into text that travels in a URL or JSON field (URL-safe Base64, no padding or line breaks).
 */
public abstract class ByteEncoder {
    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
