/*
 * Stand-in for the maker's SMS-uplink SDK class com.xiaomi.uplink.data.UplinkRemoteConfigInfo
 * (not served): whether SMS uplink is on and the gateway number to send to, kept as JSON
 * {"enableUplink": bool, "defaultGateway": string}.
 */
package com.xiaomi.uplink.data;

import org.json.JSONException;
import org.json.JSONObject;

public class UplinkRemoteConfigInfo {
    public final boolean mIsEnableUplink;
    public final String mDefaultGateway;

    public UplinkRemoteConfigInfo(boolean enableUplink, String defaultGateway) {
        mIsEnableUplink = enableUplink;
        mDefaultGateway = defaultGateway;
    }

    /** Null for null, empty or malformed text. */
    public static UplinkRemoteConfigInfo fromString(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            return new UplinkRemoteConfigInfo(json.optBoolean("enableUplink"), json.optString("defaultGateway", null));
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put("enableUplink", mIsEnableUplink).put("defaultGateway", mDefaultGateway).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
