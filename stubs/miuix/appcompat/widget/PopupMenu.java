/*
 * Stand-in for the maker's UI library widget miuix.appcompat.widget.PopupMenu (not served): a real
 * AndroidX PopupMenu anchored to a view, which also tells whether it is showing.
 */
package miuix.appcompat.widget;

import android.content.Context;
import android.view.View;

public class PopupMenu extends androidx.appcompat.widget.PopupMenu {
    public PopupMenu(Context context, View anchor) {
        super(context, anchor);
        super.setOnDismissListener(menu -> {
            mShowing = false;
            if (mOnDismissListener != null) {
                mOnDismissListener.onDismiss(menu);
            }
        });
    }

    private boolean mShowing;
    private OnDismissListener mOnDismissListener;

    @Override
    public void show() {
        super.show();
        mShowing = true;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        mShowing = false;
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    public boolean isShowing() {
        return mShowing;
    }
}
