/*
 * Pairs a view with a flag that records whether its top padding already includes a top inset, so
 * that adjustPaddingTop grows the padding at most once per holder. A caller builds a holder,
 * possibly already marked adjusted, then passes it with an inset height. The flag is set only
 * after the padding changes, and setAdjusted(false) allows one more adjustment.
 */
package miuix.provision;

import android.view.View;

public class TitleLayoutHolder {

    private View titleLayout;
    /**
     * This field is package-private, so code in this package can read or set it directly as well
     * as through the accessors.
     */
    boolean adjusted;


    public void setAdjusted(boolean adjusted) {
        this.adjusted = adjusted;
    }

    public View getTitleLayout() {
        return titleLayout;
    }

    public boolean isAdjusted() {
        return adjusted;
    }

    public TitleLayoutHolder(View view, boolean adjusted) {
        titleLayout = view;
        this.adjusted = adjusted;
    }

    /**
     * Adds the top inset to the top padding only once, and -1 leaves the layout untouched. Bottom
     * padding is kept as it is.
     */
    public static void adjustPaddingTop(TitleLayoutHolder titleLayoutHolder, int topHeight) {
        if (titleLayoutHolder == null || topHeight == -1) {
            return;
        }
        View titleLayout = titleLayoutHolder.getTitleLayout();
        // A null view leaves the flag false, so a later call on the same holder still does
        // nothing.
        if (!titleLayoutHolder.isAdjusted() && titleLayout != null) {
            // Example: a top padding of 16 with topHeight 24 becomes 40, and a repeat call leaves
            // it at 40.
            int paddingTop = titleLayout.getPaddingTop() + topHeight;
            int paddingBottom = titleLayout.getPaddingBottom();
            int paddingRight = titleLayout.getPaddingRight();
            int paddingLeft = titleLayout.getPaddingLeft();
            titleLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            titleLayoutHolder.setAdjusted(true);
        }
    }
}
