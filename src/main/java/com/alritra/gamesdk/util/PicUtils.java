/*
 * Writes a bitmap to a path as a PNG file and reports success as a boolean.
 */
package com.alritra.gamesdk.util;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public class PicUtils {

    /**
     * 把图片以 PNG 写入 path, 覆盖原文件
     */
    public static boolean SaveBMFile(String path, Bitmap bmp) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // PNG is lossless, so the quality 100 has no effect. false can come from compress
            // itself as well as from an IO error.
            return bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            SDKLog.e(e.getMessage(), e);
            return false;
        } finally {
            // Runs on both paths, after the return value has been computed.
            SDKCopy.close(out);
        }
    }
}
