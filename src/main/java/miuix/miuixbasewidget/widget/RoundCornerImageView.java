/*
 * Draws one drawable over the whole view, or over its padded area, and can clip it to a rounded
 * rectangle and outline it with a thin stroke. onDraw rebuilds the bounds on every frame from the
 * measured size and padding, then copies them into mLayer. mLayer serves both as the clip
 * rectangle and as the stroke rectangle. setNeedStroke turns on the stroke, clip-to-padding and
 * padding together, so the image is inset by the stroke width. The stroke paint is built on first
 * use, and its colour follows night mode at that moment.
 */
package miuix.miuixbasewidget.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.Arrays;

public class RoundCornerImageView extends View {

    /**
     * Outline colours for night and day mode; the choice is made once, when the stroke paint is
     * first built.
     */
    public static final int COLOR_OUTLINE_DARK = 872415231;
    public static final int COLOR_OUTLINE_LIGHT = 436207616;
    /**
     * Width in dp, turned into pixels by dp2px: at 480 dpi it gives 0.51 * 3 + 0.5 = 2.03.
     */
    public static final float STROKE_WIDTH = 0.51f;
    private Path mClipPath;
    private float mCornerRadius;
    private Drawable mImageDrawable;
    private Paint mStrokePaint;
    private boolean mCornerRadiusEnabled = true;
    private boolean mClipToPadding = false;
    private boolean mNeedStroke = false;
    private RectF mLayer = new RectF();
    private Rect mBounds = new Rect();
    /**
     * Eight values, an x and a y radius for each corner, all set to mCornerRadius in onDraw before
     * addRoundRect.
     */
    private float[] mRadii = new float[8];

    public RoundCornerImageView(Context context) {
        this(context, null);
    }

    public RoundCornerImageView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public RoundCornerImageView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        this(context, attributeSet, defStyleAttr, 0);
    }

    public RoundCornerImageView(Context context, AttributeSet attributeSet, int defStyleAttr,
        int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        mClipPath = new Path();
    }

    /**
     * Moves the callback from the old drawable to the new one, so the new drawable's invalidations
     * reach this view through verifyDrawable; passing the same instance again does nothing.
     */
    public void setImageDrawable(Drawable drawable) {
        Drawable oldDrawable = mImageDrawable;
        if (oldDrawable != drawable) {
            if (oldDrawable != null) {
                oldDrawable.setCallback(null);
            }
            if (drawable != null) {
                drawable.setCallback(this);
            }
            this.mImageDrawable = drawable;
            invalidate();
        }
    }

    public void setImageDrawable(int id) {
        setImageDrawable(ContextCompat.getDrawable(getContext(), id));
    }

    @Override // android.view.View
    protected boolean verifyDrawable(Drawable who) {
        return who == mImageDrawable || super.verifyDrawable(who);
    }

    private void drawStroke(Canvas canvas) {
        Context context = getContext();
        float strokeWidth = dp2px(context, STROKE_WIDTH);
        // The paint is cached, so a later change of night mode or density alters neither colour
        // nor width.
        if (mStrokePaint == null) {
            mStrokePaint = createStrokePaint(strokeWidth, isNightMode(context) ? COLOR_OUTLINE_DARK
                : COLOR_OUTLINE_LIGHT);
        }
        RectF rectF = mLayer;
        float radius = mCornerRadius;
        // Relies on mLayer as set by onDraw; when clipping is on, the outer half of the centred
        // stroke falls outside the clip path.
        canvas.drawRoundRect(rectF, radius, radius, mStrokePaint);
    }

    private Paint createStrokePaint(float strokeWidth, int color) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        return paint;
    }

    public static float dp2px(Context context, float dp) {
        // The 0.5 is added to the float and not truncated here: 0.51 dp at 160 dpi returns 1.01.
        return (dp * (context.getResources().getConfiguration().densityDpi / 160.0f)) + 0.5f;
    }

    private float getStrokeWidth() {
        return dp2px(getContext(), STROKE_WIDTH);
    }

    public static boolean isNightMode(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= 30) {
            return configuration.isNightModeActive();
        }
        // UI_MODE_NIGHT_MASK == UI_MODE_NIGHT_YES
        return (configuration.uiMode & 48) == 32;
    }

    @Override // android.view.View
    protected void onDraw(Canvas canvas) {
        if (mImageDrawable != null) {
            if (mClipToPadding) {
                // With padding, the image shrinks to the inner rectangle: 100x100 with 2 px
                // padding gives (2, 2, 98, 98).
                mBounds.set(getPaddingLeft(), getPaddingTop(), getMeasuredWidth() - getPaddingRight(),
                    getMeasuredHeight() - getPaddingBottom());
            } else {
                mBounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
            }
            RectF rectF = mLayer;
            Rect rect = mBounds;
            rectF.set(rect);
            mImageDrawable.setBounds(rect);
            // When disabled, no clip is applied here and the image draws as a plain rectangle;
            // SplashScreenViewGroup uses this together with an outline clip.
            if (mCornerRadiusEnabled) {
                Arrays.fill(mRadii, mCornerRadius);
                mClipPath.reset();
                mClipPath.addRoundRect(mLayer, mRadii, Path.Direction.CW);
                canvas.clipPath(mClipPath);
            }
            mImageDrawable.mutate().draw(canvas);
            if (mNeedStroke) {
                drawStroke(canvas);
            }
        }
    }

    /**
     * Backgrounds are dropped, so any drawable passed here is ignored.
     */
    @Override
    public void setBackground(Drawable drawable) {
    }

    public void setClipToPadding(boolean clipToPadding) {
        if (this.mClipToPadding != clipToPadding) {
            this.mClipToPadding = clipToPadding;
            invalidate();
        }
    }

    public void setCornerRadius(float radius) {
        if (mCornerRadius != radius) {
            mCornerRadius = radius;
            invalidate();
        }
    }

    public void setCornerRadiusEnabled(boolean enabled) {
        if (this.mCornerRadiusEnabled != enabled) {
            this.mCornerRadiusEnabled = enabled;
            invalidate();
        }
    }

    /**
     * The stroke width, truncated to whole pixels (2.03 becomes 2), becomes padding on every side,
     * and clip-to-padding is forced to match needStroke. This replaces any earlier
     * setClipToPadding value, and the stroke then lies on the edge of the inset image.
     */
    public void setNeedStroke(boolean needStroke) {
        this.mNeedStroke = needStroke;
        mClipToPadding = needStroke;
        int padding = 0;
        if (needStroke) {
            padding = (int) getStrokeWidth();
        }
        setPadding(padding, padding, padding, padding);
    }
}
