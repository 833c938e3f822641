/*
 * A static map from event key to handler lists. subscribe appends under the class lock, and
 * publish calls every handler of a key synchronously on the calling thread, in subscription order.
 * Subscribing the same handler twice makes it run twice per publish.
 */
package com.alritra.gamesdk.event;

import com.alritra.gamesdk.util.SDKLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 同步事件总线: publish 按订阅顺序在当前线程调用该 key 的每个处理者
 */
public class EventBus {
    private static final Map<String, List<EventHandler>> handlers = new HashMap<>();

    public static synchronized void subscribe(String key, EventHandler handler) {
        List<EventHandler> list = handlers.get(key);
        if (list == null) {
            list = new ArrayList<>();
            handlers.put(key, list);
        }
        list.add(handler);
    }

    @SuppressWarnings("unchecked")
    public static void publish(String key, Object data) {
        List<EventHandler> list;
        synchronized (EventBus.class) {
            list = handlers.get(key);
            if (list == null) {
                SDKLog.d("no handler for event:" + key);
                return;
            }
            // The list is copied under the lock and handlers run outside it. A handler can
            // therefore subscribe or publish without blocking others or changing the list being
            // iterated.
            list = new ArrayList<>(list);
        }
        for (EventHandler handler : list) {
            handler.call(data);
        }
    }
}
