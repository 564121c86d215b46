/*
 * Binds to a service in another package and asks it for a device identifier through the
 * DeviceIdStub binder interface. The steps run in order: confirm the package is installed, bind
 * with BIND_AUTO_CREATE, take the binder from the ServiceWaiter that was passed as the connection,
 * make the call, then unbind. Any Exception, or a failed bind, yields null. Once bindService has
 * succeeded, the service is unbound on every exit path.
 */
package com.netease.htprotect.device;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public final class DeviceIdServiceClient {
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
                x += 246 & 0xFF;
                x &= 0xFF;
                x = (x << 7 & 0xFF) ^ (x >> 1 & 0xFF);
                x &= 0xFF;
                x -= 10 & 0xFF;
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

    public static String fetchDeviceIdFromService(Context context) {
        ServiceWaiter waiter = null;
        String id = null;
        try {
            // Returning early when the package is absent avoids a bind attempt that could not
            // succeed.
            if (!PackageUtils.hasPackage(context, decodeString(new char[] {}, ""))) return null;
            Intent intent = new Intent();
            intent.setAction(decodeString(new char[] {}, ""));
            intent.setComponent(new ComponentName(decodeString(new char[] {}, ""), decodeString(new char[] {}, "")));
            waiter = new ServiceWaiter();
            // When bindService returns false, the method returns without calling unbindService.
            if (!context.bindService(intent, waiter, Context.BIND_AUTO_CREATE)) return null;
            try {
                // A waiter may only be consumed once.
                if (waiter.bound) throw new IllegalStateException();
                waiter.bound = true;
                IBinder binder = waiter.awaitBinder();
                id = DeviceIdStub.Stub.asInterface(binder).getDeviceId();
            } catch (Exception ignored) {
                context.unbindService(waiter);
                return null;
            } catch (Throwable t) {
                try {
                    context.unbindService(waiter);
                } catch (Exception ignored) {
                }
                throw t;
            }
        } catch (Exception ignored) {
            return null;
        }
        // On the normal path the service is unbound here, and a failure to unbind is ignored so
        // the fetched id is still returned.
        try {
            context.unbindService(waiter);
        } catch (Exception ignored) {
        }
        return id;
    }
}
