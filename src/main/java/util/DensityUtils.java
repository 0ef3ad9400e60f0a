package util;

import android.content.Context;

/** Converts density-independent pixels to pixels of the context's screen. */
public class DensityUtils {
    public static int dpToPx(float dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
