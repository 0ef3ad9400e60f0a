/*
 * Stand-in for the maker's UI library interface miuix.autodensity.IDensityChange (not served):
 * lets an Application or Activity keep a density change from recreating the activity.
 */
package miuix.autodensity;

public interface IDensityChange {
    boolean onInterceptConfigurationChange();
}
