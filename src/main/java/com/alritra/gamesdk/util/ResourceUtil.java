/*
 * Looks up resource ids by name in the host app's package through getIdentifier; an unknown name
 * yields 0.
 */
package com.alritra.gamesdk.util;

import android.content.Context;

/**
 * 按名字读取资源, 本 SDK 的资源随宿主包一起打包
 */
public class ResourceUtil {

    public static int getId(Context context, String name, String type) {
        // getIdentifier returns 0 when nothing matches, and getLayoutId and getViewId pass that 0
        // on unchecked.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name, "id");
    }

    /**
     * 读取字符串资源, 不存在时返回 ""
     */
    public static String getString(Context context, String name) {
        int id = getId(context, name, "string");
        // Example: an unknown name gives id 0, and "" is returned instead of calling getString
        // with 0.
        return id == 0 ? "" : context.getString(id);
    }
}
