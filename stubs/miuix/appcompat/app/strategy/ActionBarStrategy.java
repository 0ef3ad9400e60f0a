/*
 * Stand-in for the maker's UI library interface miuix.appcompat.app.strategy.ActionBarStrategy
 * (not served): decides the action bar's expand state and resizability.
 */
package miuix.appcompat.app.strategy;

import miuix.appcompat.app.ActionBar;

public interface ActionBarStrategy {
    ActionBarConfig config(ActionBar actionBar, ActionBarSpec actionBarSpec);
}
