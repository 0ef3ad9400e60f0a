/*
 * Hosts a single RoundCornerImageView icon as a fixed-size square, centred horizontally and placed
 * a little above the vertical centre. The constructor creates the child, converts iconSize from dp
 * to pixels in place, and applies 24 dp rounded corners. On API levels above 29 the corners come
 * from outline clipping; below that they come from the child's own path clip. The setIcon
 * overloads pass stroke off to setIconDrawable and setIconResource. Those methods set the stroke
 * first and then the image.
 */
package miuix.miuixbasewidget.widget;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

public class SplashScreenViewGroup extends ViewGroup {
    private RoundCornerImageView imageView;
    /**
     * Holds 96 dp only until initImageView overwrites it with pixels; because it is public, a
     * later write changes the icon size at the next onMeasure.
     */
    public int iconSize = 96;

    /**
     * Builds a rounded rectangle the size of the view each time the outline is queried.
     */
    public static class CornerOutlineProvider extends ViewOutlineProvider {
        float cornerRadius;

        public CornerOutlineProvider(float radius) {
            this.cornerRadius = radius;
        }

        @Override
        public void getOutline(View view, Outline outline) {
            Path path = new Path();
            RectF rectF = new RectF(0.0f, 0.0f, view.getWidth(), view.getHeight());
            float radius = this.cornerRadius;
            path.addRoundRect(rectF, new float[]{radius, radius, radius, radius, radius, radius, radius, radius}, Path.Direction.CW);
            // Zero alpha keeps the outline from casting a visible shadow, so it serves only for
            // clipping.
            outline.setAlpha(0.0f);
            outline.setConvexPath(path);
        }
    }

    public SplashScreenViewGroup(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public void setIcon(Drawable drawable) {
        setIconDrawable(drawable, false);
    }

    public SplashScreenViewGroup(Context context, AttributeSet attributeSet, int defStyleAttr) {
        this(context, attributeSet, defStyleAttr, 0);
    }

    public void setIcon(int id) {
        setIconResource(id, false);
    }

    public SplashScreenViewGroup(Context context, AttributeSet attributeSet, int defStyleAttr,
        int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        initImageView(context);
    }

    private void applyCornerRadius(Context context) {
        float radiusPx = dpToPx(context, 24.0f);
        imageView.setCornerRadius(radiusPx);
        // From API 30 on, the child's own path clip is turned off and the view is clipped to the
        // outline instead; the radius set above is still used by the stroke.
        if (Build.VERSION.SDK_INT > 29) {
            imageView.setCornerRadiusEnabled(false);
            CornerOutlineProvider cornerOutlineProvider = new CornerOutlineProvider(radiusPx);
            imageView.setOutlineProvider(cornerOutlineProvider);
            imageView.setClipToOutline(true);
        }
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncation rounds to the nearest pixel: 24 dp at 420 dpi gives 63.0 +
        // 0.5, which becomes 63.
        return (int) ((dp * (context.getResources().getConfiguration().densityDpi / 160.0f)) + 0.5f);
    }

    private void initImageView(Context context) {
        this.imageView = new RoundCornerImageView(context);
        // The conversion is done in place, so this must run only once; a second call would scale
        // the value again.
        this.iconSize = dpToPx(context, iconSize);
        addView(this.imageView, this.iconSize, this.iconSize);
        applyCornerRadius(context);
    }

    public void setIconResource(int id, boolean needStroke) {
        RoundCornerImageView roundCornerImageView = this.imageView;
        if (roundCornerImageView != null) {
            roundCornerImageView.setNeedStroke(needStroke);
            this.imageView.setImageDrawable(id);
        }
    }

    public void setIconDrawable(Drawable drawable, boolean needStroke) {
        RoundCornerImageView roundCornerImageView = this.imageView;
        if (roundCornerImageView != null) {
            roundCornerImageView.setNeedStroke(needStroke);
            this.imageView.setImageDrawable(drawable);
        }
    }

    @Override // android.view.View
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Positions only when there is exactly one child, the icon; if another view is added,
        // nothing is laid out.
        if (getChildCount() != 1) {
            return;
        }
        // Center horizontally, place slightly above the vertical center
        View child = getChildAt(0);
        int measuredWidth = child.getMeasuredWidth();
        int measuredHeight = child.getMeasuredHeight();
        int childLeft = (getMeasuredWidth() - measuredWidth) / 2;
        // Example: with a 2000 px height and a 264 px icon, the top is 1736 * 0.48 = 833.28, which
        // becomes 833; true centring would give 868.
        int childTop = (int) ((getMeasuredHeight() - measuredHeight) * 0.48f);
        child.layout(childLeft, childTop, childLeft + measuredWidth,
            childTop + measuredHeight);
    }

    @Override // android.view.View
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This view takes the size given by its parent, while the child is forced to an exact
        // iconSize square whatever its layout params say.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int iconSpec = MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY);
        imageView.measure(iconSpec, iconSpec);
    }
}
