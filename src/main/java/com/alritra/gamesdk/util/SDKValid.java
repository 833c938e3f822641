/*
 * Tells whether a string has any non-whitespace character; "  " gives false and " a " gives true.
 */
package com.alritra.gamesdk.util;

public class SDKValid {
    /**
     * 非 null 且去掉空白后不为空
     */
    public static boolean IsValidString(String str) {
        return str != null && str.trim().length() > 0;
    }
}
