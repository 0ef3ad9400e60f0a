/*
 * Stand-in for the auto-density opt-in interface of the maker's UI library, named
 * miuix.autodensity.j_2 by the code that implements it (not served). An Application (or Activity)
 * implementing it says whether AutoDensityConfig adapts its screens' density.
 */
package miuix.autodensity;

public interface j_2 {
    boolean shouldAdaptAutoDensity();
}
