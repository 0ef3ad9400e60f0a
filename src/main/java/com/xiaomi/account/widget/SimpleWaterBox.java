package com.xiaomi.account.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A rounded box filled from the bottom in the wave colour up to a percent (0 to 1) of its height.
 */
public class SimpleWaterBox extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private final RectF bounds = new RectF();
    float radius;
    private float percent;

    public SimpleWaterBox(Context context) {
        this(context, null);
    }

    public SimpleWaterBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWaveColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setRadiusWithDp(int dp) {
        radius = dp * getResources().getDisplayMetrics().density;
        invalidate();
    }

    public void setPercent(float percent) {
        this.percent = Math.max(0f, Math.min(1f, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        bounds.set(0, 0, getWidth(), getHeight());
        clip.reset();
        clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        canvas.drawRect(0, getHeight() * (1f - percent), getWidth(), getHeight(), paint);
        canvas.restore();
    }
}
