/*
 * Stand-in for the maker's UI library class miuix.preference.PreferenceFragment (not served):
 * a real AndroidX PreferenceFragmentCompat.
 */
package miuix.preference;

import androidx.preference.PreferenceFragmentCompat;

public abstract class PreferenceFragment extends PreferenceFragmentCompat {
}
