package helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * Turns an avatar sent as Base64 image bytes into a square bitmap of the given size in pixels;
 * null when the text is empty or is no image.
 */
public class AvatarDecoder {
    public static Bitmap decode(String base64, int sizePx) {
        if (base64 == null || base64.isEmpty()) {
            return null;
        }
        byte[] bytes;
        try {
            bytes = Base64.decode(base64, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null || sizePx <= 0) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, sizePx, sizePx, true);
    }
}
