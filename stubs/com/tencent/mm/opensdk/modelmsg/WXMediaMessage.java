/*
 * Stand-in for the WeChat SDK (a sign-in and sharing SDK, not rebuilt): class
 * com.tencent.mm.opensdk.modelmsg.WXMediaMessage, a shared message with its title, thumbnail and
 * media object.
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {
    public interface IMediaObject {
    }

    public String title;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
