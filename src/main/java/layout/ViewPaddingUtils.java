package layout;

import android.view.View;

public final class ViewPaddingUtils {
    private ViewPaddingUtils() {
    }

    /**
     * Gives the view the bottom inset as its bottom padding; a missing view is skipped.
     */
    public static void setBottomInset(View view, int bottomInset) {
        if (view != null) {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bottomInset);
        }
    }
}
