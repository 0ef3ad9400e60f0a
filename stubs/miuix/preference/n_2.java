/*
 * Stand-in for a row-style interface of the maker's UI library, named miuix.preference.n_2 by the
 * code that implements it (not served). A preference row implementing it says whether it takes
 * the list's card background (a) and whether it is highlighted when touched (c); a row that
 * answers false for both draws its own background.
 */
package miuix.preference;

public interface n_2 {
    boolean a();

    boolean c();
}
