/*
 * Stand-in for the maker's system API miui.app.Fragment (not served): a platform Fragment.
 */
package miui.app;

public class Fragment extends android.app.Fragment {
}
