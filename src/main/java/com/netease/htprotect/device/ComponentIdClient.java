/*
 * Gets a component ID from a service that is addressed by an explicit package and class name. The
 * static initializer builds both names once. An install check comes before the bind, so nothing is
 * bound when the package is missing, and every failure path returns null.
 */
package com.netease.htprotect.device;

import android.content.Context;
import android.content.Intent;

public final class ComponentIdClient {
    private static final String SERVICE_PACKAGE;
    private static final String SERVICE_CLASS;

    static {
        // Runs once when the class loads, so both names stay fixed for the life of the process.
        SERVICE_PACKAGE = decodeString(new char[]{}, "");
        SERVICE_CLASS = decodeString(new char[]{}, "");
    }

    public static String fetchId(Context context) {
        try {
            // getPackageInfo failing inside hasPackage makes this return false, so a missing
            // service package costs no bind attempt.
            if (!PackageUtils.hasPackage(context, SERVICE_PACKAGE)) {
                return null;
            }
            Intent intent = new Intent();
            intent.setClassName(SERVICE_PACKAGE, SERVICE_CLASS);
            ServiceWaiter waiter = new ServiceWaiter();
            if (!context.bindService(intent, waiter, Context.BIND_AUTO_CREATE)) {
                return null;
            }
            try {
                // the connection hands out its binder only once
                if (waiter.bound) {
                    throw new IllegalStateException();
                }
                waiter.bound = true;
                // The binder from the waiter is wrapped by the stub's asInterface, and
                // getComponentId is the one remote call made.
                return ComponentIdService.ComponentIdServiceStub.asInterface(waiter.awaitBinder()).getComponentId();
            } catch (Exception e) {
                return null;
            } finally {
                try {
                    // Always unbinds, even when the remote call threw, and ignores errors from
                    // unbinding itself.
                    context.unbindService(waiter);
                } catch (Exception ignored) {
                }
            }
        } catch (Exception e) {
            return null;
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
                // This runs the same byte steps as the other decoders in this package, but with
                // offsets 44 and 212 in place of their constants.
                int mixed = ((((((c << 7) | (c >> 1)) & 255) + i) & 255) ^ i) & 255;
                mixed = (mixed + 44) & 255;
                int rotated = (((mixed << 7) & 255) ^ ((mixed >> 1) & 255)) & 255;
                rotated = (rotated - 212) & 255;
                int restored = (((rotated << 5) & 255) | ((rotated >> 3) & 255)) & 255;
                chars[i] = (char) ((restored ^ key.charAt(i % keyLen)) & 255);
            }
        }
        return new String(chars);
    }
}
