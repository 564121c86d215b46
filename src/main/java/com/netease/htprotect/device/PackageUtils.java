/*
 * Helpers for package-manager checks, file existence, quiet closing, a reflective string lookup
 * and hashing of a signing certificate. Signature hashing runs from getPackageSignature through
 * getSignatures to digestSignature, using an algorithm name decoded once in the static
 * initializer. Each helper catches its own exceptions and answers false, null or the given default
 * instead of throwing.
 */
package com.netease.htprotect.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.Closeable;
import java.io.File;
import java.lang.reflect.Method;
import java.security.MessageDigest;

public class PackageUtils {
    private static final String digestAlgorithm;

    static {
        // Name handed to MessageDigest.getInstance. If no provider offers that algorithm,
        // getInstance throws and digestSignature returns null.
        digestAlgorithm = decodeString(new char[]{}, "");
    }

    private static String digestSignature(Signature signature) {
        byte[] dataItem = signature.toByteArray();
        try {
            MessageDigest digest = MessageDigest.getInstance(digestAlgorithm);
            byte[] hash = digest.digest(dataItem);
            StringBuilder builder = new StringBuilder();
            for (byte b : hash) {
                // OR-ing in 0x100 forces three hex digits, and dropping the first keeps exactly
                // two. For example, b = 0x0A gives "10a" and then "0a", while b = -1 gives "1ff"
                // and then "ff".
                String hex = Integer.toHexString(b & 0xFF | 0x100).substring(1, 3);
                builder.append(hex);
            }
            return builder.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Calls a static two-String method on a class loaded by name, passing the Class object as a
     * receiver that static calls ignore. Any failure returns defaultVal, so a caller cannot tell a
     * failed lookup from a real default.
     */
    public static String invokeStringMethod(String key, String defaultVal) {
        try {
            final Class<?> targetClass = Class.forName(decodeString(new char[]{}, ""));
            Method method = targetClass.getMethod(decodeString(new char[]{}, ""), String.class, String.class);
            return (String) method.invoke(targetClass, key, defaultVal);
        } catch (Exception ignored) {
            // The exception is swallowed, so callers see only the default value and never the
            // cause.
            return defaultVal;
        }
    }

    // Decodes an obfuscated string in place with the given key.
    private static String decodeString(char[] chars, String key) {
        int keyLen = key.length();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c > 255) {
                chars[i] = (char) ((c ^ (key.charAt(i % keyLen) & 255)) & 65535);
            } else {
                int mixed = ((((((c << 7) | (c >> 1)) & 255) + i) & 255) ^ i) & 255;
                mixed = (mixed + 160) & 255;
                int rotated = (((mixed << 7) & 255) ^ ((mixed >> 1) & 255)) & 255;
                rotated = (rotated - 96) & 255;
                int restored = (((rotated << 5) & 255) | ((rotated >> 3) & 255)) & 255;
                chars[i] = (char) ((restored ^ key.charAt(i % keyLen)) & 255);
            }
        }
        return new String(chars);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Catches Throwable, so even errors thrown by close are swallowed.
                closeable.close();
            } catch (Throwable ignored) {
            }
        }
    }

    public static boolean hasPackage(Context context, String pkg) {
        try {
            // getPackageInfo throws for a package that is not installed, and the catch turns that
            // into false.
            return context.getPackageManager().getPackageInfo(pkg, 0) != null;
        } catch (Exception ignored) {
        }
        return false;
    }

    public static boolean fileExists(String path) {
        try {
            return new File(path).exists();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean hasProvider(Context context, String authority) {
        try {
            // resolveContentProvider returns null when no provider matches the authority, which
            // gives false here.
            return context.getPackageManager().resolveContentProvider(authority, 0) != null;
        } catch (Exception ignored) {
        }
        return false;
    }

    private static Signature[] getSignatures(Context context, String packageName) {
        try {
            // The GET_SIGNATURES flag is needed for the signatures field to be filled in. A lookup
            // failure gives null.
            return context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
        } catch (Exception ignored) {
            return null;
        }
    }

    public static String getPackageSignature(Context context, String packageName) {
        Signature[] signatures = PackageUtils.getSignatures(context, packageName);
        // A null or empty array yields null. Otherwise only the first signature is hashed, and any
        // further signers are ignored.
        if ((signatures == null) || signatures.length <= 0) {
            return null;
        }
        return digestSignature(signatures[0]);
    }
}
