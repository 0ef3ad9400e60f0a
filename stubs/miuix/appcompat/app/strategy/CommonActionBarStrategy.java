/*
 * Stand-in for the maker's UI library class miuix.appcompat.app.strategy.CommonActionBarStrategy
 * (not served): the default strategy, which keeps the action bar's current state.
 */
package miuix.appcompat.app.strategy;

import miuix.appcompat.app.ActionBar;

public class CommonActionBarStrategy implements ActionBarStrategy {
    @Override
    public ActionBarConfig config(ActionBar actionBar, ActionBarSpec actionBarSpec) {
        ActionBarConfig config = new ActionBarConfig();
        config.expandState = actionBarSpec.expandState;
        config.resizable = actionBarSpec.resizable;
        return config;
    }
}
