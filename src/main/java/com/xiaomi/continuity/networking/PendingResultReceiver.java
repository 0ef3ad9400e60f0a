/*
 * Turns one ResultReceiver reply into a PendingResult outcome. Code 0 passes the "data" list on as
 * the result, and any other code becomes an error carrying the bundle's "message". Because the
 * Handler is null, the reply runs on whichever thread delivers it.
 */
package com.xiaomi.continuity.networking;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.xiaomi.continuity.netbus.PendingResult;
import com.xiaomi.continuity.netbus.utils.Log;

class PendingResultReceiver extends ResultReceiver {
    String requestName;
    /**
     * Must be set before a reply arrives, because onReceiveResult calls it without a null check.
     */
    PendingResult callback;

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Lets the parcelable items in "data" be rebuilt with this app's classes.
        resultData.setClassLoader(this.getClass().getClassLoader());
        Log.i("TrustedDeviceManager", "%s result code:%s, message:%s, data:%d", new Object[]{this.requestName, resultCode, resultData.getString("message"), resultData.getParcelableArrayList("data") == null ? 0 : resultData.getParcelableArrayList("data").size()});
        if (resultCode == 0) {
            this.callback.setResult(resultData.getParcelableArrayList("data"));
        } else {
            this.callback.setError(resultCode, resultData.getString("message"));
        }
    }

    protected PendingResultReceiver() {
        super((Handler) null);
    }
}
