/*
 * Asks a remote ID service, bound by explicit component and action, for an ID keyed by this app's
 * package name, its signing-certificate hash and a fixed request string. fetchId binds, hands the
 * binder from the ServiceWaiter to resolveId, and unbinds afterwards. The method is synchronized,
 * so calls run one at a time.
 */
package com.netease.htprotect.device;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

public final class RemoteIdLookup {
    private static final String SERVICE_PACKAGE;
    private static final String SERVICE_CLASS;
    private static final String SERVICE_ACTION;
    private static final String REQUEST_DATA;

    static {
        SERVICE_PACKAGE = decodeString(new char[]{}, "");
        SERVICE_CLASS = decodeString(new char[]{}, "");
        SERVICE_ACTION = decodeString(new char[]{}, "");
        REQUEST_DATA = decodeString(new char[]{}, "");
    }

    public static synchronized String fetchId(Context context) {
        // Service connection callbacks arrive on the main thread, so this lookup runs only on
        // other threads. A caller on the main looper gets null without any bind.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return null;
        }

        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(SERVICE_PACKAGE, SERVICE_CLASS));
            intent.setAction(SERVICE_ACTION);
            ServiceWaiter waiter = new ServiceWaiter();
            // A failed bind returns at once, leaving nothing to unbind.
            if (!context.bindService(intent, waiter, Context.BIND_AUTO_CREATE)) {
                return null;
            }
            try {
                // the connection hands out its binder only once
                if (waiter.bound) {
                    throw new IllegalStateException();
                }
                waiter.bound = true;
                return resolveId(IdService.IdServiceStub.asInterface(waiter.awaitBinder()), context);
            } catch (Exception e) {
                return null;
            } finally {
                try {
                    // Unbinding sits in finally, so the connection is released after success and
                    // after any exception.
                    context.unbindService(waiter);
                } catch (Exception ignored) {
                }
            }
        } catch (Exception e) {
            return null;
        }
    }

    private static String resolveId(IdService deviceId, Context context) {
        if (deviceId == null) {
            return null;
        }
        String id = null;
        try {
            String packageName = context.getPackageName();
            // The signature hash may be null if package info can't be read. It is passed on to the
            // remote call unchanged.
            String signature = PackageUtils.getPackageSignature(context, packageName);
            id = deviceId.getId(packageName, signature, REQUEST_DATA);
        } catch (Exception ignored) {
        }
        // A null or empty answer, or an exception from the remote call, comes back as null.
        return TextUtils.isEmpty(id) ? null : id;
    }

    // Decodes an obfuscated string in place with the given key.
    public static String decodeString(char[] chars, String key) {
        int keyLen = key.length();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c > 255) {
                chars[i] = (char) ((c ^ (key.charAt(i % keyLen) & 255)) & 65535);
            } else {
                int mixed = ((((((c << 7) | (c >> 1)) & 255) + i) & 255) ^ i) & 255;
                // This runs the same byte steps as the other decoders in this package, with
                // offsets 90 and 166.
                mixed = (mixed + 90) & 255;
                int rotated = (((mixed << 7) & 255) ^ ((mixed >> 1) & 255)) & 255;
                rotated = (rotated - 166) & 255;
                int restored = (((rotated << 5) & 255) | ((rotated >> 3) & 255)) & 255;
                chars[i] = (char) ((restored ^ key.charAt(i % keyLen)) & 255);
            }
        }
        return new String(chars);
    }
}
