/*
 * Stand-in for the maker's system API miui.graphics.BitmapFactory (not served): the same round
 * photo as the UI library's miuix.graphics.BitmapFactory.
 */
package miui.graphics;

import android.content.Context;
import android.graphics.Bitmap;

public class BitmapFactory extends android.graphics.BitmapFactory {
    public static Bitmap createPhoto(Context context, Bitmap bitmap) {
        return miuix.graphics.BitmapFactory.createPhoto(context, bitmap);
    }
}
