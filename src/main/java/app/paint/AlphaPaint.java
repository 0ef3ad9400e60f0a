/*
 * Paint whose alpha setter clamps to 0..255 and, below API 30, sets alpha by rebuilding the color;
 * text locales are ignored.
 */
package app.paint;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.LocaleList;

import androidx.core.math.MathUtils;

public class AlphaPaint extends Paint {
    public AlphaPaint() {

    }

    public AlphaPaint(int color) {
        super(color);
    }

    public AlphaPaint(PorterDuff.Mode mode) {
        super();
        // The mode is installed as a PorterDuffXfermode, which decides how drawing blends with
        // existing pixels.
        setXfermode(new PorterDuffXfermode(mode));
    }

    public AlphaPaint(int color, PorterDuff.Mode mode) {
        super(color);
        setXfermode(new PorterDuffXfermode(mode));
    }

    /**
     * Below API 30 the clamped alpha is written into the top byte of the color.
     */
    @Override
    public void setAlpha(int alpha) {
        if (Build.VERSION.SDK_INT >= 30) {
            super.setAlpha(MathUtils.clamp(alpha, 0, 255));
        } else {
            int color = getColor();
            color &= 0x00ffffff;
            // The clamped value replaces bits 24 to 31 and keeps the RGB bits: alpha 300 clamps to
            // 255, so color 0x12345678 becomes 0xFF345678.
            color |= MathUtils.clamp(alpha, 0, 255) << 24;
            setColor(color);
        }
    }

    // Text locales are ignored.
    @Override
    public void setTextLocales(LocaleList locales) {
    }
}
