/*
 * Resolves and creates SDK directories, on external storage or under the app's private files. Also
 * reads and writes whole text files as UTF-8, using SDKCopy for reading and closing.
 */
package com.alritra.gamesdk.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * SDK 的缓存目录与文件读写
 */
public class SDKBufDir {

    /**
     * 外部存储下的缓存目录, 不存在时创建
     */
    public static String GetBufDir(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), name);
        if (!dir.exists()) {
            // The path is returned whether or not mkdirs succeeds; a failure only surfaces at the
            // first file access.
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 账号数据目录, 以分隔符结尾, 调用者直接拼接文件名
     */
    public static String GetAccountDBPath(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Example: name "acc" gives ".../files/acc/", so the path plus "user.db" names a file
        // inside that directory.
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * Gives null when the file cannot be read, as SDKCopy.readFile does.
     */
    public static String readFile(String path) {
        return SDKCopy.readFile(new File(path));
    }

    public static boolean writeFile(String path, String content) {
        FileOutputStream out = null;
        try {
            // FileOutputStream truncates an existing file, so content replaces it entirely. An IO
            // error is logged and returns false.
            out = new FileOutputStream(path);
            out.write(content.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            SDKLog.e(e.getMessage(), e);
            return false;
        } finally {
            SDKCopy.close(out);
        }
    }
}
