/*
 * Looks up a 32-character identifier, first from a global system setting and then by reflectively
 * calling a no-argument method on a system service. Values of any other length count as absent,
 * and the method returns null when neither source yields a value or when any step throws.
 */
package com.netease.htprotect.device;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.lang.reflect.Method;

public final class DeviceIdHelper {

    public static String getDeviceId(Context context) {
        try {
            String id = Settings.Global.getString(context.getContentResolver(), decodeString(new char[] {}, ""));
            // A stored value of, for example, 31 characters falls through to the service lookup
            // instead of being returned.
            if (!TextUtils.isEmpty(id) && id.length() == 32) {
                return id;
            }
            Object tm = context.getSystemService(decodeString(new char[] {}, ""));
            if (tm == null) return null;
            // getDeclaredMethod finds only methods declared on the service's runtime class itself,
            // not inherited ones. A NoSuchMethodException is caught below and yields null.
            Method m = tm.getClass().getDeclaredMethod(decodeString(new char[] {}, ""));
            // A non-String return value throws ClassCastException, which the catch turns into
            // null.
            String result = (String) m.invoke(tm);
            if (result != null && result.length() == 32) {
                return result;
            }
            return null;
        } catch (Exception ignored) {
            return null;
        }
    }

    // Decodes an obfuscated string literal in place.
    private static String decodeString(char[] c, String k) {
        int kLen = k.length();
        for (int i = 0; i < c.length; ++i) {
            if (c[i] > 0xFF) {
                int kc = k.charAt(i % kLen) & 0xFF;
                c[i] ^= (char) kc;
                c[i] &= 0xFFFF;
            } else {
                int tmp = c[i];
                int x = ((tmp << 7 | tmp >> 1) & 0xFF) + i & 0xFF;
                x ^= i & 0xFF;
                x += 253 & 0xFF;
                x &= 0xFF;
                x = (x << 7 & 0xFF) ^ (x >> 1 & 0xFF);
                x &= 0xFF;
                x -= 3 & 0xFF;
                x &= 0xFF;
                x = (x << 5 & 0xFF) | (x >> 3 & 0xFF);
                x &= 0xFF;
                x ^= k.charAt(i % kLen);
                x &= 0xFF;
                c[i] = (char) x;
                c[i] &= 0xFF;
            }
        }

        return new String(c);
    }
}
