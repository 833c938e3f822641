// Stand-in for the WeChat SDK (sign-in and payment host): a shared message.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    /** Marker for the media carried by a message. */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject obj) {
        this.mediaObject = obj;
    }
}
