package account.cloud;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Puts an image on a solid background, with the given margin around it, in a new bitmap.
 */
public abstract class ImageUtils {

    public static Bitmap process(Bitmap source, int marginX, int marginY, int backgroundColor) {
        Bitmap result = Bitmap.createBitmap(source.getWidth() + 2 * marginX, source.getHeight() + 2 * marginY,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(backgroundColor);
        canvas.drawBitmap(source, marginX, marginY, null);
        return result;
    }
}
