/*
 * Stand-in for the maker's UI library class miuix.appcompat.app.strategy.ActionBarSpec (not
 * served): the action bar's current state handed to a strategy.
 */
package miuix.appcompat.app.strategy;

public class ActionBarSpec {
    public final int expandState;
    public final boolean resizable;

    public ActionBarSpec(int expandState, boolean resizable) {
        this.expandState = expandState;
        this.resizable = resizable;
    }
}
