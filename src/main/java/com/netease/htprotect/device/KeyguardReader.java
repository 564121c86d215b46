/*
 * Calls a no-argument method declared on a system service's runtime class through reflection. It
 * returns that method's String result, or null if the service is missing or any step throws,
 * including a non-String result.
 */
package com.netease.htprotect.device;

import android.content.Context;

import java.lang.reflect.Method;

public final class KeyguardReader {

    public static String readKeyguardValue(Context context) {
        try {
            Object km = context.getSystemService(ServiceInfoReader.decode(new char[] {}, ""));
            if (km == null) return null;
            Method m = km.getClass().getDeclaredMethod(ServiceInfoReader.decode(new char[] {}, ""));
            return (String) m.invoke(km);
        } catch (Exception ignored) {
            return null;
        }
    }

}
