/*
 * Loads a string for a Context through reflection: decode turns character arrays into a class name
 * and a method name, the class is built with its no-argument constructor, and the named method
 * taking a Context is invoked and its result cast to String. Any failure on this path yields null.
 */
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
            // Catches a missing class or method, a failed constructor, an exception wrapped by
            // invoke, and a ClassCastException when the result is not a String.
            return null;
        }
    }

    // Deobfuscates the given characters in place with the key.
    private static String decode(char[] chars, String key) {
        int keyLen = key.length();

        // Each character is changed in place: one above 255 is XORed with the low byte of the key
        // character at its index modulo the key length, because & binds tighter than ^; any other
        // goes through fixed byte rotations and offsets and ends masked to 0..255.
        for(int i = 0; i < chars.length; ++i) {
            char c = chars[i];
            int part;
            if (c > 255) {
                part = c ^ key.charAt(i % keyLen) & 255;
                chars[i] = (char)(part & '\uffff');
            } else {
                int value = c << 7 | c >> 1;
                value &= 255;
                value += i;
                value &= 255;
                value ^= i;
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
                value ^= key.charAt(i % keyLen);
                value &= 255;
                value &= 255;
                c = (char)value;
                chars[i] = c;
            }
        }

        return new String(chars);
    }
}
