/*
 * Keeps a single shared instance with a context and a string map, and checks whether a debugger is
 * attached through FindDebugger. init stores the context and empties the map. getAntiMap empties
 * it again whenever it is null or has no entries. isDebugged combines the two FindDebugger checks,
 * and either one can report a debugger.
 */
package com.alritra.gamesdk.util;

import android.content.Context;

import diff.strazzere.anti.debugger.FindDebugger;

import java.util.HashMap;

public class AntiEmulatorUtil {

    private Context context = null;
    private static AntiEmulatorUtil instance = null;

    private HashMap<String, String> antiMap = null;

    private AntiEmulatorUtil() {
    }

    public static AntiEmulatorUtil getInstance() {
        if (instance == null) {
            instance = new AntiEmulatorUtil();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        createMap();
    }

    /**
     * The returned map is the field itself. Entries a caller adds therefore persist and stop later
     * calls from clearing the map.
     */
    public HashMap<String, String> getAntiMap() {
        if (antiMap == null || antiMap.size() <= 0) {
            createMap();
        }
        return antiMap;
    }

    /**
     * Reuses the existing map by clearing it, so references that were handed out earlier see it
     * emptied.
     */
    private void createMap() {
        if (antiMap == null) {
            antiMap = new HashMap<>();
        } else {
            antiMap.clear();
        }
    }

    public boolean isDebugged() {
        SDKLog.i("Checking for debuggers...");
        boolean hasPid = false;

        // An exception from the TracerPid check is printed and counts as no tracer.
        // isBeingDebugged is called outside the try, so its exceptions do propagate.
        try {
            hasPid = FindDebugger.hasTracerPid();
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean debugged = FindDebugger.isBeingDebugged();

        if (debugged || hasPid) {
            SDKLog.i("Debugger was detected");
            return true;
        } else {
            SDKLog.i("No debugger was detected.");
            return false;
        }
    }

    public void log(String msg) {
        SDKLog.i("AntiEmulator", msg);
    }
}
