/*
 * Stand-in for the maker's SMS-uplink SDK class com.xiaomi.uplink.SmsUplinkConfig (not served):
 * the scenes an uplink SMS is sent for.
 */
package com.xiaomi.uplink;

public class SmsUplinkConfig {
    public enum UplinkScene {
        LOGIN("login");

        private final String mSceneId;

        UplinkScene(String sceneId) {
            mSceneId = sceneId;
        }

        public String getSceneId() {
            return mSceneId;
        }
    }
}
