/*
 * Stand-in for the modal bottom sheet of the maker's UI library, named miuix.bottomsheet.f_2 by
 * the code that uses it (not served): a layer over the activity's own views, filling its window,
 * with one view at the bottom, so that the activity finds the sheet's views (and its fragment
 * transactions their containers). The code calls it by short names: J sets the view, A gives the
 * behavior, K sets what runs on dismissal, L shows and v dismisses. A tap beside the sheet
 * dismisses it when it is hideable.
 */
package miuix.bottomsheet;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class f_2 {
    private final Activity mActivity;
    private final FrameLayout mLayer;
    private final FrameLayout mSheet;
    private final BottomSheetBehavior mBehavior = new BottomSheetBehavior();
    private Runnable mOnDismiss;

    public f_2(Context context) {
        mActivity = (Activity) context;
        mLayer = new FrameLayout(context);
        mSheet = new FrameLayout(context);
        mSheet.setClickable(true);
        mLayer.addView(mSheet, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        mLayer.setOnClickListener(v -> {
            if (mBehavior.isHideable()) {
                v();
            }
        });
        mBehavior.setOnChanged(this::applyBehavior);
    }

    public void J(View contentView) {
        mSheet.removeAllViews();
        mSheet.addView(contentView);
    }

    public BottomSheetBehavior A() {
        return mBehavior;
    }

    public void K(Runnable onDismiss) {
        mOnDismiss = onDismiss;
    }

    public void L() {
        applyBehavior();
        if (mBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN && !isShowing()) {
            mActivity.addContentView(mLayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void v() {
        if (!isShowing()) {
            return;
        }
        ((ViewGroup) mLayer.getParent()).removeView(mLayer);
        if (mOnDismiss != null) {
            mOnDismiss.run();
        }
    }

    public boolean isShowing() {
        return mLayer.getParent() != null;
    }

    private void applyBehavior() {
        if (mBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
            v();
            return;
        }
        int height = mBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED && mBehavior.getPeekHeight() > 0
                ? mBehavior.getPeekHeight() : ViewGroup.LayoutParams.WRAP_CONTENT;
        mSheet.getLayoutParams().height = height;
        mSheet.requestLayout();
    }
}
