/*
 * Stand-in for the view ids of the maker's UI library's preference rows, named
 * miuix.preference.v_2 by the code that uses it (not served). t is TextPreference's value text.
 */
package miuix.preference;

public final class v_2 {
    public static final int t = android.R.id.text2;

    private v_2() {
    }
}
