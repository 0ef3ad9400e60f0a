/*
 * Stand-in for the maker's UI library class miuix.appcompat.app.strategy.ActionBarConfig (not
 * served): the expand state and resizability a strategy gives the action bar.
 */
package miuix.appcompat.app.strategy;

public class ActionBarConfig {
    public int expandState = 1;
    public boolean resizable = true;
}
