package com.xiaomi.account.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The water box of the cloud and health cards: a {@link SimpleWaterBox} set by colour, corner radius in
 * pixels and fill value (0 to 1).
 */
public class WaterBox extends SimpleWaterBox {
    public WaterBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        setWaveColor(color);
    }

    public void setCornerRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public void setValue(float value) {
        setPercent(value);
    }
}
