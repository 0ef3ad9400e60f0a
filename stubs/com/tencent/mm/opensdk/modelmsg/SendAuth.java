/*
 * Stand-in for the WeChat SDK class com.tencent.mm.opensdk.modelmsg.SendAuth (a sign-in SDK, not
 * rebuilt): the sign-in request and its answer (an authorization code and the request's state).
 */
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class SendAuth {
    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        public String code;
        public String state;
    }
}
