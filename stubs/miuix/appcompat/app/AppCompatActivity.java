/*
 * Stand-in for the maker's UI library class miuix.appcompat.app.AppCompatActivity (not served).
 * A real AndroidX AppCompatActivity; its action bar is handed out as a miuix ActionBar that drives
 * the AndroidX support action bar.
 */
package miuix.appcompat.app;

import android.content.res.Configuration;

public class AppCompatActivity extends androidx.appcompat.app.AppCompatActivity {
    private ActionBar mActionBar;
    private androidx.appcompat.app.ActionBar mWrapped;

    /** The support action bar as a miuix ActionBar, or null when the theme has none. */
    public ActionBar getAppCompatActionBar() {
        androidx.appcompat.app.ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar == null) {
            return null;
        }
        if (supportActionBar instanceof ActionBar) {
            return (ActionBar) supportActionBar;
        }
        if (mActionBar == null || mWrapped != supportActionBar) {
            mWrapped = supportActionBar;
            mActionBar = new SupportActionBar(this, supportActionBar);
        }
        return mActionBar;
    }

    /**
     * Whether the side padding of wide screens is applied to the content view. This stand-in's
     * activity adds no side padding of its own (its fragments do, see Fragment), so its content
     * stays unpadded either way.
     */
    public void setExtraPaddingApplyToContentEnable(boolean enable) {
    }

    /** A floating window is a window that does not fill the screen, such as a freeform window. */
    public boolean isInFloatingWindowMode() {
        return !isInMultiWindowMode() && getWindow() != null
                && getWindow().getAttributes().width > 0
                && getWindow().getAttributes().width < getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mActionBar != null) {
            mActionBar.applyStrategy();
        }
    }
}
