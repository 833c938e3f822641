/*
 * Reads device identifiers: the telephony device id, subscriber id and SIM serial number, and the
 * Android id. Each one passes through AlriTraUtil.desEncodeString before it is returned. Every
 * call fetches the telephony service again, and no method returns the raw value.
 */
package com.alritra.gamesdk.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 设备标识, 经 AlriTraUtil.desEncodeString 加密后上报
 */
public class Http {

    private static TelephonyManager getTelephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getEncryptDeviceId(Context context) {
        // The telephony getters need the host app's phone-state permission. How a null value is
        // handled is up to desEncodeString.
        return AlriTraUtil.desEncodeString(getTelephony(context).getDeviceId());
    }

    public static String getEncryptIMSI(Context context) {
        return AlriTraUtil.desEncodeString(getTelephony(context).getSubscriberId());
    }

    public static String getEncryptICCID(Context context) {
        return AlriTraUtil.desEncodeString(getTelephony(context).getSimSerialNumber());
    }

    public static String getEncryptAndroidId(Context context) {
        return AlriTraUtil.desEncodeString(
                Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }
}
