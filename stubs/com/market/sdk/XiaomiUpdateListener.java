/*
 * Stand-in for the app store updater's interface com.market.sdk.XiaomiUpdateListener (an app
 * store, not rebuilt). Status 0: a newer version (with its UpdateResponse), 1: none.
 */
package com.market.sdk;

public interface XiaomiUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateResponse);
}
