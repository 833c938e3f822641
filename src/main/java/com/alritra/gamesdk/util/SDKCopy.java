/*
 * Reads a whole file into a UTF-8 string and closes streams, logging IO errors instead of throwing
 * them. SDKBufDir and PicUtils call close from their finally blocks.
 */
package com.alritra.gamesdk.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SDKCopy {

    /**
     * 读取整个文件为 UTF-8 字符串, 失败时返回 null
     */
    public static String readFile(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 4 KB chunks; for example, a 10000-byte file arrives as 4096, 4096 and 1808
            // bytes.
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at end of file, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // Bytes are decoded only after the whole file is collected, so a multi-byte character
            // split across chunks still decodes correctly.
            return out.toString("UTF-8");
        } catch (IOException e) {
            SDKLog.e(e.getMessage(), e);
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Accepts null so finally blocks can call it even when opening the stream failed.
     */
    public static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                SDKLog.e(e.getMessage(), e);
            }
        }
    }
}
