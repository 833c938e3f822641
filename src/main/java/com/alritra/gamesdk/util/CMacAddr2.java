/*
 * Produces a persistent device identifier and derived forms of it. GetMac reads the id cached in a
 * file under the SDK directory. If no valid id is found, it takes a random UUID on API 23 and
 * later, or the Wi-Fi MAC address on older versions with a UUID fallback, and writes the result
 * back so later calls return the same value. getMacAddress returns its MD5 hex, and getEncryptMac
 * returns it encoded through AlriTraUtil. getOldMacAddress reads a JSON file from external storage
 * instead and caches the MD5 of the id it finds in a field.
 */
package com.alritra.gamesdk.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.alritra.gamesdk.api.SDKWrapper;

import java.io.File;
import java.security.MessageDigest;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 获取设备 MAC 地址及其 MD5 标识
 */
public class CMacAddr2 {
    static String TAG = CMacAddr2.class.getSimpleName();
    static CMacAddr2 macins = null;
    String ALRITRA_DEVICE = "alritra.dev.json";
    /**
     * Set only by getOldMacAddress. Once valid, it is returned without reading the file again.
     */
    String id = null;

    public static CMacAddr2 getins() {
        if (macins == null) {
            macins = new CMacAddr2();
        }

        return macins;
    }

    /**
     * 获取设备标识：优先读取本地缓存，否则取 MAC 地址或随机 UUID 并写入缓存
     *
     * @return 设备标识字串
     */
    public String GetMac() {
        String macAddress = "";

        try {
            // The cache file name is appended directly to the path that GetAccountDBPath returns.
            String dbfile = SDKBufDir.GetAccountDBPath (SDKWrapper.getInstance().getAct(), "com.alritra.game");
            dbfile = dbfile + ALRITRA_DEVICE;
            File dbf = new File (dbfile);
            if (dbf.exists ()) {
                macAddress = SDKBufDir.readFile (dbfile);
            }

            if (!SDKValid.IsValidString (macAddress)) {
                // From API 23 on, no MAC is read, and a random UUID becomes the stored id.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    macAddress = UUID.randomUUID ().toString ();
                } else {
                    WifiManager wifi = (WifiManager) SDKWrapper.getInstance().getAct()
                            .getSystemService(Context.WIFI_SERVICE);
                    if (wifi != null) {
                        WifiInfo info = wifi.getConnectionInfo();

                        macAddress = info.getMacAddress();

                        // A null address or either of the fixed all-zero style addresses is
                        // replaced by a random UUID, so those values are never stored as the id.
                        if (macAddress == null || macAddress.equals ("02:00:00:00:00:00")
                                || macAddress.equals ("00:00:00:00:00:00")) {
                            macAddress = UUID.randomUUID ().toString ();
                        }
                        SDKLog.d(TAG, "find mac addr " + macAddress);
                    }
                }
                // Runs only when no valid id was read, so an id that is already cached is never
                // overwritten.
                SDKBufDir.writeFile (dbfile, macAddress);
            }
        } catch (Exception ex) {
            // An exception is only logged. The method then returns whatever macAddress held at
            // that moment, which may be "".
            SDKLog.e (ex.getMessage (), ex);
        }

        return macAddress;
    }

    /**
     * 获取Mac地址并且进行加密
     */
    public String getEncryptMac() {
        // Returns "" without encoding when no id could be obtained.
        String mac = GetMac();
        String encryptMac = "";
        if (TextUtils.isEmpty(mac)) {
            return encryptMac;
        }

        encryptMac = String.valueOf(AlriTraUtil.desEncodeString(GetMac()));
        return encryptMac;
    }

    /**
     * Returns a new random UUID on each call and does not persist it.
     */
    String GetUUID() {
        String uuid = UUID.randomUUID().toString();

        Log.d (TAG, "get uuid " + uuid);
        return uuid;
    }

    /**
     * "dev-mac" takes priority over "dev-uuid". The MD5 of the first valid one is returned, and
     * null is returned when neither is valid or the JSON cannot be parsed.
     */
    String ParseID(String devStr) {
        try {
            JSONObject jdev = new JSONObject(devStr);

            if (jdev.has("dev-mac")) {
                String id = jdev.getString("dev-mac");
                if (SDKValid.IsValidString(id)) {
                    Log.d (TAG, "Find mac id form file " + id);
                    return getMd5(id);
                }
            }

            if (jdev.has("dev-uuid")) {
                String id = jdev.getString("dev-uuid");
                if (SDKValid.IsValidString(id)) {
                    Log.d (TAG, "Find uuid form file " + id);
                    return getMd5(id);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * 读取旧版本在 SD 卡缓存的设备标识
     *
     * @return 设备标识的 MD5，没有缓存时为 null
     */
    public String getOldMacAddress() {
        // A cached value short-circuits the file read. While no valid id has been found, each call
        // checks the file again.
        if (SDKValid.IsValidString(id)) {
            return id;
        }

        File sdCache = new File (Environment.getExternalStorageDirectory(),
                ALRITRA_DEVICE);
        if (sdCache.exists()) {
            String jstr = SDKCopy.readFile(sdCache);
            Log.d (TAG, "sd card cache file : " + jstr);
            // Stores the parsed result in the field. ParseID returns null when no usable key is
            // present.
            id = ParseID(jstr);
            Log.d (TAG, "Old deviceID is " + id);
        }else
        {
            Log.d (TAG, "NO old deviceID file....");
        }

        return id;
    }


    public String getMacAddress() {
        String id = GetMac ();
        // Hashes the stored id, so the same device gives the same 32-character hex string on every
        // call.
        return getMd5 (id);
    }

    /**
     * Returns "" when the input is not valid. If hashing throws, the input is returned unchanged.
     */
    public String getMd5(String content) {
        if (!SDKValid.IsValidString (content)) {
            content = "";
        } else {
            try {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                char[] charArray = content.toCharArray();
                byte[] byteArray = new byte[charArray.length];
                for (int i = 0; i < charArray.length; i++) {
                    // Each char is narrowed to its low 8 bits before hashing.
                    byteArray[i] = (byte) charArray[i];
                }
                byte[] md5Bytes = md5.digest(byteArray);
                StringBuffer hexValue = new StringBuffer();
                for (int i = 0; i < md5Bytes.length; i++) {
                    // Masking gives 0 to 255, and values below 16 get a leading zero. For example,
                    // byte 0x0a becomes "0a", so every byte yields two lower-case hex digits.
                    int val = md5Bytes[i] & 0xff;
                    if (val < 16) {
                        hexValue.append ("0");
                    }
                    hexValue.append (Integer.toHexString (val));
                }
                Log.d (TAG, "device id is " + hexValue.toString ());
                content = hexValue.toString();
            } catch (Exception ex) {
                ex.printStackTrace ();
            }
        }

        return content;
    }
}
