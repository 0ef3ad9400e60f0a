/*
 * Stand-in for the maker's system API miui.app.Activity (not served): a platform Activity.
 */
package miui.app;

public class Activity extends android.app.Activity {
}
