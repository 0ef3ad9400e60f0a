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
    public int iconSize = 96;

    /**
     * Rounds a view's outline to the given radius. Alpha 0 keeps the outline from casting a
     * shadow, and a rounded rectangle satisfies setConvexPath.
     */
    public static class CornerOutlineProvider extends ViewOutlineProvider {
        float cornerRadius;

        public CornerOutlineProvider(float f) {
            this.cornerRadius = f;
        }

        @Override
        public void getOutline(View view, Outline outline) {
            Path path = new Path();
            RectF rectF = new RectF(0.0f, 0.0f, view.getWidth(), view.getHeight());
            float f = this.cornerRadius;
            path.addRoundRect(rectF, new float[]{f, f, f, f, f, f, f, f}, Path.Direction.CW);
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
        float dpToPx = dpToPx(context, 24.0f);
        imageView.setCornerRadius(dpToPx);
        // Above API 29 the outline does the clipping, so the image view's own path clip is turned
        // off. The radius is still stored for the stroke.
        if (Build.VERSION.SDK_INT > 29) {
            imageView.setCornerRadiusEnabled(false);
            CornerOutlineProvider cornerOutlineProvider = new CornerOutlineProvider(dpToPx);
            imageView.setOutlineProvider(cornerOutlineProvider);
            imageView.setClipToOutline(true);
        }
    }

    public static int dpToPx(Context context, float f) {
        // For example, 24 dp at 480 dpi is 24 * 3 + 0.5 = 72.5, truncated to 72 px.
        return (int) ((f * (context.getResources().getConfiguration().densityDpi / 160.0f)) + 0.5f);
    }

    private void initImageView(Context context) {
        this.imageView = new RoundCornerImageView(context);
        // iconSize starts in dp and is overwritten with pixels here. With 96 at 480 dpi it becomes
        // 288.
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
    protected void onLayout(boolean z, int n, int n2, int n3, int n4) {
        // Lays out nothing unless there is exactly one child.
        if (getChildCount() != 1) {
            return;
        }
        // Center horizontally, place slightly above the vertical center
        View childAt = getChildAt(0);
        int measuredWidth = childAt.getMeasuredWidth();
        int measuredHeight = childAt.getMeasuredHeight();
        int measuredWidth2 = (getMeasuredWidth() - measuredWidth) / 2;
        // The child sits at 48% of the free vertical space. For example, a 2000 px height and a
        // 288 px icon gives 1712 * 0.48 = 821 px from the top.
        int measuredHeight2 = (int) ((getMeasuredHeight() - measuredHeight) * 0.48f);
        childAt.layout(measuredWidth2, measuredHeight2, measuredWidth2 + measuredWidth,
            measuredHeight2 + measuredHeight);
    }

    @Override // android.view.View
    protected void onMeasure(int n, int n2) {
        // The group takes its own size from the incoming specs, and the icon is measured
        // separately at iconSize.
        super.onMeasure(n, n2);
        int makeMeasureSpec = MeasureSpec.makeMeasureSpec(iconSize, 1073741824);
        imageView.measure(makeMeasureSpec, makeMeasureSpec);
    }
}
