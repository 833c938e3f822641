/*
 * Plain holders for share payloads. PicData names an image path, and UrlData describes a link
 * whose picture is given either as a resource id or as a path.
 */
package com.alritra.gamesdk.event.data;

/**
 * 微信分享事件的数据; type 为 0 分享到朋友圈, 其它分享到会话
 */
public class WeixinShareData {
    /** 分享图片*/
    public static class PicData {
        public String path;
        public int type;
    }

    /** 分享链接*/
    public static class UrlData {
        public String title;
        public String des;
        public int picRes;
        public String url;
        public int type;
        public String picResPath;
    }
}
