package com.netease.htprotect.device;

import android.content.Context;

import java.lang.reflect.Method;

public final class ReflectiveInfoLoader {

    public static String loadInfo(Context context) {
        try {

            Class<?> clazz = Class.forName(decode(new char[]{}, ""));

            Object instance = clazz.newInstance();
            Method method = clazz.getMethod(decode(new char[]{}, ""), Context.class);
            return (String) method.invoke(instance, context);

        } catch (Exception e) {
            return null;
        }
    }

    // Deobfuscates the given characters in place with the key.
    private static String decode(char[] b, String k) {
        int j = k.length();

        for(int v = 0; v < b.length; ++v) {
            char x = b[v];
            int part;
            if (x > 255) {
                part = x ^ k.charAt(v % j) & 255;
                b[v] = (char)(part & '\uffff');
            } else {
                int value = x << 7 | x >> 1;
                value &= 255;
                value += v;
                value &= 255;
                value ^= v;
                value &= 255;
                value += 207;
                value &= 255;
                part = value << 7 & 255;
                value >>= 1;
                value &= 255;
                value = value ^ part & 255;
                value -= 49;
                value &= 255;
                part = value << 5 & 255;
                value >>= 3;
                value &= 255;
                value |= part;
                value &= 255;
                value ^= k.charAt(v % j);
                value &= 255;
                value &= 255;
                x = (char)value;
                b[v] = x;
            }
        }

        return new String(b);
    }
}
