/*
 * Image helpers for WeChat sharing and upload. bmpToByteArray turns a bitmap into PNG bytes,
 * readFromFile reads a byte range of a file, and extractThumbNail decodes an image file at reduced
 * resolution so it fits a box. The methods keep no state and report failure by logging and
 * returning null, so callers must check the result.
 */
package com.alritra.gamesdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;

/**
 * 微信分享与上传用的图片工具
 */
public class WXUtil {

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect; compress must run before
        // recycle because a recycled bitmap's pixels can no longer be read.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }

    /**
     * 读取文件的一段, len 为 -1 时读到文件末尾
     */
    public static byte[] readFromFile(String fileName, int offset, int len) {
        File file = new File(fileName);
        if (!file.exists()) {
            SDKLog.e("readFromFile: file not found");
            return null;
        }
        // A len of -1 becomes the file size. For a 10-byte file, offset 4 with len 6 passes the
        // check below, while len 7 returns null because 4 + 7 exceeds 10.
        if (len == -1) {
            len = (int) file.length();
        }
        if (offset < 0 || len <= 0 || offset + len > (int) file.length()) {
            SDKLog.e("readFromFile invalid offset:" + offset + " len:" + len);
            return null;
        }
        RandomAccessFile in = null;
        try {
            in = new RandomAccessFile(fileName, "r");
            byte[] b = new byte[len];
            in.seek(offset);
            in.readFully(b);
            return b;
        } catch (Exception e) {
            SDKLog.e(e.getMessage(), e);
            return null;
        } finally {
            SDKCopy.close(in);
        }
    }

    /**
     * 按比例解码出不超过 width x height 的缩略图, crop 为 true 时裁成正好的大小
     */
    public static Bitmap extractThumbNail(String path, int height, int width, boolean crop) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the image bounds and allocates no pixels; a file that cannot
        // be decoded leaves them at zero or below and returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // The larger ratio wins, truncated to an int: an 800x600 file into a 48x48 box gives
        // max(16.67, 12.5), so inSampleSize is 16 and the decode is about 50x37.
        double scale = Math.max((double) options.outWidth / width, (double) options.outHeight / height);
        options.inJustDecodeBounds = false;
        options.inSampleSize = Math.max(1, (int) scale);
        Bitmap bm = BitmapFactory.decodeFile(path, options);
        if (bm == null) {
            return null;
        }
        if (crop) {
            return SDKBitmapScale.scaleImg(bm, width, height);
        }
        return bm;
    }
}
