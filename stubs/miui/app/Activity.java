/*
 * Stand-in for the maker's system API miui.app.Activity (not served): a platform Activity that can
 * also host support-library fragments.
 */
package miui.app;

public class Activity extends androidx.fragment.app.FragmentActivity {
}
