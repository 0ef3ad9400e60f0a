/*
 * Stand-in for the WeChat SDK class com.tencent.mm.opensdk.modelbase.BaseReq (a sign-in SDK, not
 * rebuilt): a request to the WeChat app.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
