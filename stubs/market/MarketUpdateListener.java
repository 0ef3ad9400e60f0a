/*
 * Stand-in for the app store updater's interface market.MarketUpdateListener (an app store, not
 * rebuilt). Status 0: a newer version (with its MarketUpdateResult), 1: none.
 */
package market;

public interface MarketUpdateListener {
    void onUpdateResult(int updateStatus, MarketUpdateResult result);
}
