/*
 * Stand-in for the maker's framework resources miui.R (not served): each resource the code names
 * is the platform's nearest one.
 */
package miui;

public final class R {
    private R() {
    }

    public static final class layout {
        /** A drop-down list row. */
        public static final int immersion_popup_menu_item = android.R.layout.simple_spinner_dropdown_item;

        private layout() {
        }
    }
}
