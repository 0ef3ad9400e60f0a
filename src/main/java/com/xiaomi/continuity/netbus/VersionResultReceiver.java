/*
 * ResultReceiver that turns a version reply into a VersionInfo, storing a missing versionName as
 * an empty string. It completes the pendingResult field, which must be set before the reply
 * arrives.
 */
package com.xiaomi.continuity.netbus;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

class VersionResultReceiver extends ResultReceiver {
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        int vc = resultData.getInt("versionCode");
        String vn = resultData.getString("versionName");
        pendingResult.setResult(new VersionInfo(vc, vn != null ? vn : ""));
    }

    PendingResult pendingResult;

    protected VersionResultReceiver() {
        super((Handler) null);
    }
}
