/*
 * Holds one replaceable, process-wide Transformer for bitmaps. When none has been set, it falls
 * back to an identity transformer that returns the input unchanged. transformWithSize also shrinks
 * the transformed result to fit a square bound.
 */
package account.cloud;

import android.content.Context;
import android.graphics.Bitmap;

public abstract class BitmapTransformer {

    public interface Transformer {
        Bitmap transform(Context context, Bitmap bitmap);
    }
    public static Bitmap transform(Context context, Bitmap bitmap){
        // Lazily installs the identity transformer; setTransformer can replace it at any time.
        if (transformer == null) {
            transformer = new Transformer() {
                @Override
                public Bitmap transform(Context context, Bitmap bitmap) {
                    return bitmap;
                }
            };
        }
        return transformer.transform(context, bitmap);
    }

    public static Bitmap transformWithSize(Context context, Bitmap bitmap, int maxAvatarSize) {
        if (transformer == null) {
            transformer = new Transformer() {
                @Override
                public Bitmap transform(Context context, Bitmap bitmap) {
                    return bitmap;
                }
            };
        }
        Bitmap result = transformer.transform(context, bitmap);
        // Only downscales: a null result, a non-positive limit or a bitmap already within the
        // bound is returned as is.
        if (result != null && maxAvatarSize > 0
                && (result.getWidth() > maxAvatarSize || result.getHeight() > maxAvatarSize)) {
            // Taking the smaller ratio keeps the aspect ratio; e.g. 1000x500 with limit 200 gives
            // scale 0.2 and a 200x100 result.
            float scale = Math.min((float) maxAvatarSize / result.getWidth(),
                    (float) maxAvatarSize / result.getHeight());
            // Math.max(1, ...) keeps a very thin image from rounding a side to zero, which
            // createScaledBitmap does not accept.
            int width = Math.max(1, Math.round(result.getWidth() * scale));
            int height = Math.max(1, Math.round(result.getHeight() * scale));
            result = Bitmap.createScaledBitmap(result, width, height, true);
        }
        return result;
    }

    public static void setTransformer(Transformer transformer) {
        BitmapTransformer.transformer = transformer;
    }

    /**
     * Volatile, so a transformer set on one thread is seen by callers on other threads.
     */
    private static volatile Transformer transformer;
}
