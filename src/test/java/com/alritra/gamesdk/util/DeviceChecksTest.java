/*
 * Robolectric tests for the device identity and utility helpers. They cover the device id that
 * CMacAddr2 caches in a file, and its MD5 and DES/Base64 forms. They also cover the legacy id file
 * on external storage, package version and meta-data, SIM and carrier checks, and the input
 * validators. Before each test an activity is built and registered with SDKWrapper as the current
 * activity. The helpers that take no context are expected to read the SIM state set on that
 * activity's telephony service.
 */
package com.alritra.gamesdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.alritra.gamesdk.api.SDKWrapper;

import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceChecksTest {
    private Activity act;

    @Before
    public void setUp() {
        // setup() drives the activity through its create, start and resume steps, so it is usable
        // as a context.
        act = Robolectric.buildActivity(Activity.class).setup().get();
        SDKWrapper.getInstance().setCurAct(act);
    }

    /**
     * The operator code and SIM state are set on Robolectric's shadow of the telephony service,
     * with no real SIM involved.
     */
    private void setSimOperator(String operator, int state) {
        TelephonyManager tm = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimOperator(operator);
        shadowOf(tm).setSimState(state);
    }

    @Test
    public void deviceIdIsCachedUnderTheAccountDirectoryAndHashed() {
        String first = new CMacAddr2().GetMac();
        assertTrue(first.length() > 0);
        // A fresh instance returning the same value shows the id is cached rather than generated
        // again.
        assertEquals(first, new CMacAddr2().GetMac());

        String cached = SDKBufDir.GetAccountDBPath(act, "com.alritra.game") + "alritra.dev.json";
        // Writing the cache file, alritra.dev.json under the account directory of
        // "com.alritra.game", replaces the id that GetMac returns.
        SDKBufDir.writeFile(cached, "stored-id");
        assertEquals("stored-id", new CMacAddr2().GetMac());
        // getMacAddress is the MD5 of the id that GetMac returns.
        assertEquals(new CMacAddr2().getMd5("stored-id"), new CMacAddr2().getMacAddress());

        String md5 = new CMacAddr2().getMd5("02:00:00:00:00:01");
        // The hash is 32 lowercase hex digits. The value itself is the failure message.
        assertTrue(md5, md5.matches("[0-9a-f]{32}"));
        // Blank input gives an empty string, not a hash.
        assertEquals("", new CMacAddr2().getMd5(" "));
    }

    @Test
    public void encryptedMacIsTheBase64OfItsDesEncryption() throws Exception {
        // The expected value is built independently with the JCE: DES in ECB mode with PKCS5
        // padding over the UTF-8 bytes of GetMac, then standard Base64.
        Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("AlriTra8".getBytes(StandardCharsets.UTF_8), "DES"));
        byte[] expected = des.doFinal(new CMacAddr2().GetMac().getBytes(StandardCharsets.UTF_8));
        assertEquals(java.util.Base64.getEncoder().encodeToString(expected), AlriTraUtil.getEncryptMac());
        // Null input passes through as null, and an empty string stays empty instead of being
        // encrypted.
        assertNull(AlriTraUtil.desEncodeString(null));
        assertEquals("", AlriTraUtil.desEncodeString(""));
    }

    @Test
    public void oldDeviceIdPrefersTheMacOverTheUuid() {
        // The legacy id file sits directly in the external storage root.
        File old = new File(Environment.getExternalStorageDirectory(), "alritra.dev.json");
        CMacAddr2 mac = new CMacAddr2();
        // With no legacy file there is no old id.
        assertNull(mac.getOldMacAddress());

        // The storage root may not exist in the test file system, so it is created before writing.
        old.getParentFile().mkdirs();
        SDKBufDir.writeFile(old.getPath(), "{\"dev-uuid\":\"u-1\",\"dev-mac\":\"m-1\"}");
        // A non-empty "dev-mac" wins and its MD5 is returned.
        assertEquals(mac.getMd5("m-1"), new CMacAddr2().getOldMacAddress());
        SDKBufDir.writeFile(old.getPath(), "{\"dev-uuid\":\"u-1\",\"dev-mac\":\"\"}");
        // An empty "dev-mac" falls back to the MD5 of "dev-uuid".
        assertEquals(mac.getMd5("u-1"), new CMacAddr2().getOldMacAddress());
    }

    @Test
    public void packageVersionMetaDataAndSim() {
        assertEquals("1.0", AlriTraUtil.getVersion(act));

        Bundle meta = new Bundle();
        meta.putString("channel", "alritra");
        // The meta-data is placed on the application info held by the shadow package manager,
        // which is where getMetaValue looks.
        shadowOf(act.getPackageManager()).getInternalMutablePackageInfo(act.getPackageName())
                .applicationInfo.metaData = meta;
        assertEquals("alritra", AlriTraUtil.getMetaValue(act, "channel"));
        assertNull(AlriTraUtil.getMetaValue(act, "missing"));
        // A missing key and a null key both give null rather than throwing.
        assertNull(AlriTraUtil.getMetaValue(act, null));

        setSimOperator("46000", TelephonyManager.SIM_STATE_READY);
        // 46000 (mobile country code 460) counts as a valid SIM.
        assertTrue(AlriTraUtil.isValidSIM());
        setSimOperator("31026", TelephonyManager.SIM_STATE_READY);
        // 31026 (country code 310) does not count as a valid SIM.
        assertFalse(AlriTraUtil.isValidSIM());
    }

    @Test
    public void operatorCodesMapToTheirCarrier() {
        // Each pair is an operator code and its expected result. An empty operator gives 3, and
        // the operator code is used as the failure message.
        String[][] cases = {{"46002", "0"}, {"46006", "1"}, {"46011", "2"}, {"", "3"}};
        for (String[] c : cases) {
            setSimOperator(c[0], TelephonyManager.SIM_STATE_READY);
            assertEquals(c[0], Integer.parseInt(c[1]), Util.getPhoneTypeInt());
        }
        // two SIMs: the first slot when the SIM is ready, else the second
        setSimOperator("46001,46003", TelephonyManager.SIM_STATE_READY);
        // When the SIM is ready the first code, 46001, is used and gives 1.
        assertEquals(1, Util.getPhoneTypeInt());
        setSimOperator("46001,46003", TelephonyManager.SIM_STATE_ABSENT);
        // When the SIM is absent the second code, 46003, is used and gives 2.
        assertEquals(2, Util.getPhoneTypeInt());
    }

    @Test
    public void inputValidatorsAndPhoneMask() {
        // A phone number needs 11 digits starting with 1. A leading 2 fails, and so do 10 digits.
        assertTrue(Util.phoneFormat("13812345678"));
        assertFalse(Util.phoneFormat("23812345678"));
        assertFalse(Util.phoneFormat("1381234567"));

        // An underscore is allowed inside a login password but not at its start. Five characters
        // are too short.
        assertTrue(Util.passwordLoginFormat("abc_123"));
        assertFalse(Util.passwordLoginFormat("_abc123"));
        assertFalse(Util.passwordLoginFormat("abc12"));

        // A new password needs both letters and digits. All digits or all letters fail.
        assertTrue(Util.passwordFormat("abc123"));
        assertFalse(Util.passwordFormat("123456"));
        assertFalse(Util.passwordFormat("abcdef"));

        // An id of 4 digits passes. 3 digits or 12 digits fail.
        assertTrue(Util.alritraIdFormat("1234"));
        assertFalse(Util.alritraIdFormat("123"));
        assertFalse(Util.alritraIdFormat("123456789012"));

        assertTrue(Util.emailFormat("player.one@example.com"));
        assertFalse(Util.emailFormat("player@"));

        // The first three and last four digits are kept and the middle four are masked. An empty
        // number stays empty.
        assertEquals("138****5678", Util.formatPhoneNumber("13812345678"));
        assertEquals("", Util.formatPhoneNumber(""));
    }
}
