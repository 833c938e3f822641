/*
 * A singleton that keeps the Application given to init and returns packaged string values by key.
 * Each key is read through ResourceUtil with that Application on first request and cached until
 * release empties the map.
 */
package com.alritra.gamesdk.data;

import android.app.Application;

import com.alritra.gamesdk.util.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 持有 Application, 读取并缓存打包配置
 */
public class DataManager {
    private static DataManager ins = null;
    private Application app = null;
    private final Map<String, String> cache = new HashMap<>();

    public static DataManager getInstance() {
        if (ins == null) {
            ins = new DataManager();
        }
        return ins;
    }

    public void init(Application application) {
        app = application;
    }

    public synchronized String getString(String key) {
        // A null from ResourceUtil is stored too, but get returns null again, so such a key is
        // looked up again on every call.
        String value = cache.get(key);
        if (value == null) {
            value = ResourceUtil.getString(app, key);
            cache.put(key, value);
        }
        return value;
    }

    public synchronized void release() {
        cache.clear();
    }
}
