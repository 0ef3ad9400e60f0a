/*
 * Stand-in for the modal bottom sheet of the maker's UI library, named miuix.bottomsheet.f_2 by
 * the code that uses it (not served): a platform Dialog at the bottom of the screen showing one
 * view. The code calls it by short names: J sets the view, A gives the behavior, K sets what runs
 * on dismissal, L shows and v dismisses.
 */
package miuix.bottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class f_2 {
    private final Dialog mDialog;
    private final BottomSheetBehavior mBehavior = new BottomSheetBehavior();
    private Runnable mOnDismiss;

    public f_2(Context context) {
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setOnDismissListener(dialog -> {
            if (mOnDismiss != null) {
                mOnDismiss.run();
            }
        });
        mBehavior.setOnChanged(this::applyBehavior);
    }

    public void J(View contentView) {
        mDialog.setContentView(contentView);
    }

    public BottomSheetBehavior A() {
        return mBehavior;
    }

    public void K(Runnable onDismiss) {
        mOnDismiss = onDismiss;
    }

    public void L() {
        applyBehavior();
        if (mBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            mDialog.show();
        }
    }

    public void v() {
        mDialog.dismiss();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    private void applyBehavior() {
        if (mBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            return;
        }
        mDialog.setCancelable(mBehavior.isHideable());
        Window window = mDialog.getWindow();
        if (window == null) {
            return;
        }
        window.setGravity(Gravity.BOTTOM);
        int height = mBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED && mBehavior.getPeekHeight() > 0
                ? mBehavior.getPeekHeight() : ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
    }
}
