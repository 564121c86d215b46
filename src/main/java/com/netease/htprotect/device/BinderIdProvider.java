/*
 * Looks up a device identifier by trying three sources in order and stopping at the first one that
 * answers. The first source is a string read through PackageUtils.invokeStringMethod. The second
 * is a bound service, used only when a named package is installed. The last is a raw transaction
 * on a binder found by reflection. Each step returns null instead of throwing, so getDeviceId
 * gives null when no source answers, and every class, method and service name is built at runtime
 * by decodeString.
 */
package com.netease.htprotect.device;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import java.lang.reflect.Method;

public final class BinderIdProvider {
    /**
     * Code sent with the binder transaction. The reply is read as one string, so the remote side
     * must write its answer first in the reply parcel.
     */
    private static final int transactionCode = 4;

    /**
     * Loads a class by name, finds a declared method taking one String, and calls it statically
     * with a null receiver. Any reflection failure, such as a missing class or method or a
     * non-static method, ends in the catch and yields null.
     */
    private static IBinder getServiceBinder() {
        try {
            Class<?> binderClass = Class.forName(decodeString(new char[]{}, ""));
            Method lookupMethod = binderClass.getDeclaredMethod(decodeString(new char[]{}, ""), new Class[]{String.class});
            return (IBinder) lookupMethod.invoke(null, new Object[]{decodeString(new char[]{}, "")});
        } catch (Exception e) {
            return null;
        }
    }

    public static String getDeviceId(Context context) {
        String id = PackageUtils.invokeStringMethod(decodeString(new char[]{}, ""), "");
        // An empty string from the first source counts as absent, so the lookup moves on to the
        // next source.
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        // Whether this package is installed decides the path. When it is present, the service
        // result is returned even if it is null, and the binder transaction below is not tried.
        if (PackageUtils.hasPackage(context, decodeString(new char[]{}, ""))) {
            return fetchIdFromService(context);
        }
        IBinder idBinder = getServiceBinder();
        if (idBinder == null) {
            return null;
        }
        return transactId(idBinder);
    }

    private static String transactId(IBinder idBinder) {
        if (idBinder != null) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // The data parcel carries no arguments, and flags 0 make this a two-way call whose
                // reply is filled before it returns. Both parcels are recycled in finally on every
                // path.
                idBinder.transact(transactionCode, data, reply, 0);
                return reply.readString();
            } catch (RemoteException ignored) {
            } finally {
                data.recycle();
                reply.recycle();
            }
        }
        return null;
    }

    // Decodes an obfuscated string in place with the given key.
    private static String decodeString(char[] chars, String key) {
        int keyLen = key.length();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            // A char above 255 keeps its high byte and only has its low byte XORed with the low
            // byte of the key char at i modulo the key length.
            if (c > 255) {
                chars[i] = (char) ((c ^ (key.charAt(i % keyLen) & 255)) & 65535);
            } else {
                // Rotates the byte right by one, then adds and XORs the index. For example, c = 3
                // at i = 0 gives (384 | 1) & 255 = 129.
                int mixed = ((((((c << 7) | (c >> 1)) & 255) + i) & 255) ^ i) & 255;
                mixed = (mixed + 124) & 255;
                // The two masked parts share no bits, so this XOR is another one-bit right
                // rotation within the byte.
                int rotated = (((mixed << 7) & 255) ^ ((mixed >> 1) & 255)) & 255;
                rotated = (rotated - 132) & 255;
                // A left shift by 5 together with a right shift by 3 rotates the byte by three
                // places. The result is XORed with the key char and kept to the low byte.
                int restored = (((rotated << 5) & 255) | ((rotated >> 3) & 255)) & 255;
                chars[i] = (char) ((restored ^ key.charAt(i % keyLen)) & 255);
            }
        }
        return new String(chars);
    }

    private static String fetchIdFromService(Context context) {
        try {
            Intent intent = new Intent(decodeString(new char[]{}, ""));
            intent.setPackage(decodeString(new char[]{}, ""));
            ServiceWaiter waiter = new ServiceWaiter();
            // If the bind fails there is no connection to release, so the method returns before
            // the try that unbinds.
            if (!context.bindService(intent, waiter, Context.BIND_AUTO_CREATE)) {
                return null;
            }
            try {
                // the connection hands out its binder only once
                if (waiter.bound) {
                    throw new IllegalStateException();
                }
                waiter.bound = true;
                return PackageIdService.PackageIdServiceStub.asInterface(waiter.awaitBinder()).getPackageId();
            } catch (Exception e) {
                return null;
            } finally {
                try {
                    // Unbinding in finally releases the connection after success as well as after
                    // any failure in the remote call.
                    context.unbindService(waiter);
                } catch (Exception ignored) {
                }
            }
        } catch (Exception e) {
            return null;
        }
    }
}
