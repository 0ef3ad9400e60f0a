/*
 * Stand-in for the maker's UI library class miuix.graphics.BitmapFactory (not served): makes a
 * round contact-style photo from a bitmap (centre square, scaled, clipped to a circle), and tells
 * whether a bitmap is dark, medium or light.
 */
package miuix.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

public class BitmapFactory {
    /** A round photo as large as the bitmap's shorter side. */
    public static Bitmap createPhoto(Context context, Bitmap bitmap) {
        return createPhoto(context, bitmap, Math.min(bitmap.getWidth(), bitmap.getHeight()));
    }

    public static Bitmap createPhoto(Context context, Bitmap bitmap, int size) {
        if (bitmap == null || size <= 0) {
            return bitmap;
        }
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap photo = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        float scale = size / (float) side;
        matrix.setScale(scale, scale);
        matrix.postTranslate(-(bitmap.getWidth() - side) / 2f * scale, -(bitmap.getHeight() - side) / 2f * scale);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        new Canvas(photo).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return photo;
    }

    public static final int BITMAP_COLOR_MODE_DARK = 0;
    public static final int BITMAP_COLOR_MODE_MEDIUM = 1;
    public static final int BITMAP_COLOR_MODE_LIGHT = 2;

    /**
     * Dark, medium or light by the mean luminance (0..255) of every sampleRatio-th pixel in each
     * direction: below 96 dark, from 160 light, medium between.
     */
    public static int getBitmapColorMode(Bitmap bitmap, int sampleRatio) {
        int step = Math.max(1, sampleRatio);
        long sum = 0;
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y += step) {
            for (int x = 0; x < bitmap.getWidth(); x += step) {
                int color = bitmap.getPixel(x, y);
                int r = (color >> 16) & 0xff;
                int g = (color >> 8) & 0xff;
                int b = color & 0xff;
                sum += (299 * r + 587 * g + 114 * b) / 1000;
                count++;
            }
        }
        if (count == 0) {
            return BITMAP_COLOR_MODE_DARK;
        }
        long mean = sum / count;
        return mean < 96 ? BITMAP_COLOR_MODE_DARK : mean >= 160 ? BITMAP_COLOR_MODE_LIGHT : BITMAP_COLOR_MODE_MEDIUM;
    }
}
