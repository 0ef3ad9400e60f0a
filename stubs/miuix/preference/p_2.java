/*
 * Stand-in for a row-style interface of the maker's UI library, named miuix.preference.p_2 by the
 * code that implements it (not served). A preference row implementing it says whether it shows a
 * check state and whether it only displays (no click feedback).
 */
package miuix.preference;

public interface p_2 {
    boolean isCheckable();

    boolean isDisplayOnly();
}
