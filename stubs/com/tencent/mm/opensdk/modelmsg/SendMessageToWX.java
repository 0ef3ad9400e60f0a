/*
 * Stand-in for the WeChat SDK (a sign-in and sharing SDK, not rebuilt): class
 * com.tencent.mm.opensdk.modelmsg.SendMessageToWX, the request that shares a message.
 */
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public final class SendMessageToWX {
    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;

        public WXMediaMessage message;
        public int scene;
    }
}
