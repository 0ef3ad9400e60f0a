/*
 * Stand-in for the WeChat SDK (a sign-in and sharing SDK, not rebuilt): class
 * com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject, a mini program card to share.
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXMiniProgramObject implements WXMediaMessage.IMediaObject {
    public String userName;
    public String webpageUrl;
    public String path;
    public int miniprogramType;
    public boolean withShareTicket;
}
