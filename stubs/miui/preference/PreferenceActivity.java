/*
 * Stand-in for the maker's system API miui.preference.PreferenceActivity (not served): a platform
 * PreferenceActivity.
 */
package miui.preference;

public class PreferenceActivity extends android.preference.PreferenceActivity {
}
