/*
 * Stand-in for the maker's UI library class miuix.appcompat.app.ActionBar (not served).
 * An AndroidX ActionBar with the extras the code calls: start and end views beside the title, an
 * expand state, a resizable flag and a strategy that sets the last two.
 */
package miuix.appcompat.app;

import android.view.View;

import miuix.appcompat.app.strategy.ActionBarConfig;
import miuix.appcompat.app.strategy.ActionBarSpec;
import miuix.appcompat.app.strategy.ActionBarStrategy;

public abstract class ActionBar extends androidx.appcompat.app.ActionBar {
    public static final int STATE_COLLAPSE = 0;
    public static final int STATE_EXPAND = 1;

    private int mExpandState = STATE_EXPAND;
    private boolean mResizable = true;
    private ActionBarStrategy mStrategy;

    public abstract void setStartView(View view);

    public abstract void setEndView(View view);

    public void setExpandState(int state) {
        mExpandState = state;
    }

    public int getExpandState() {
        return mExpandState;
    }

    public void setResizable(boolean resizable) {
        mResizable = resizable;
    }

    public boolean isResizable() {
        return mResizable;
    }

    /** Installs the strategy and applies its config now; it is applied again on configuration changes. */
    public void setActionBarStrategy(ActionBarStrategy strategy) {
        mStrategy = strategy;
        applyStrategy();
    }

    void applyStrategy() {
        if (mStrategy == null) {
            return;
        }
        ActionBarConfig config = mStrategy.config(this, new ActionBarSpec(mExpandState, mResizable));
        if (config != null) {
            setExpandState(config.expandState);
            setResizable(config.resizable);
        }
    }
}
