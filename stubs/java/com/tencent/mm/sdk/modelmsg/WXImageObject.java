// Stand-in for the WeChat SDK (sign-in and payment host): an image to share.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {

    /**
     * bmp is ignored; the WeChat SDK stores its compressed image data.
     */
    public WXImageObject(Bitmap bmp) {
    }
}
