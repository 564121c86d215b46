/*
 * Reads an identifier string from a bound service in another package, after checking that this
 * package is installed as a system app. fetchServiceInfo binds with a BinderConnection, blocks
 * until the binder arrives or a two-second timeout passes, then makes two Binder transactions
 * through ServiceProxy and unbinds in every case after a successful bind. queryInfo wraps this and
 * turns any exception into null. All package, action and interface-token strings come from decode,
 * which rewrites the array it is given.
 */
package com.netease.htprotect.device;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Utility for reading the identification string exposed by a system background service.
 */
public final class ServiceInfoReader {

    /**
     * Connects to the background service and returns its identifier string.
     *
     * @param context the Android {@link Context}
     * @return the service-provided identifier, or {@code null} if anything fails
     */
    public static String queryInfo(Context context) {
        try {
            // Only the name reaches the caller; the flag read by the second transaction is dropped
            // here.
            ServiceInfo info = fetchServiceInfo(context);
            return info.serviceName;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Deobfuscates the given characters in place with the key and returns them as a string.
     */
    public static String decode(char[] input, String key) {
        // Uses the same per-character scheme as the reflective loader's decode but with the
        // constants 166 and 90, so the two do not produce the same output for the same input.
        int keyLen = key.length();

        for (int j = 0; j < input.length; ++j) {
            char c = input[j];
            int value;

            if (c > 255) {
                value = c ^ key.charAt(j % keyLen) & 0xFF;
                c = (char) (value & '\uffff');
                input[j] = c;
            } else {
                // Rotates the byte right by one, e.g. c = 0x03 gives (0x180 | 0x01) & 0xFF = 0x81.
                value = c << 7 | c >> 1;
                value = value & 255;
                value += j;
                value = value & 255;
                value ^= j;
                value = value & 255;
                value += 166;
                value &= 255;
                // Bit 0 moves to bit 7 while value >> 1 clears bit 7, so the XOR acts as an OR and
                // this is a second right rotation by one.
                int part = value << 7 & 255;
                value >>= 1;
                value &= 255;
                value ^= part;
                value &= 255;
                value -= 90;
                value &= 255;
                // Rotates right by three within the byte; the order of these steps matters because
                // the rotations and additions do not commute.
                part = value << 5 & 255;
                value >>= 3;
                value &= 255;
                value |= part;
                value &= 255;
                part = key.charAt(j % keyLen);
                value ^= part;
                value &= 255;
                value &= 255;
                c = (char) value;
                input[j] = c;
            }
        }

        return new String(input);
    }

    private static ServiceInfo fetchServiceInfo(Context context)
            throws Exception {

         // The wait below blocks, and ServiceConnection callbacks arrive on the main thread, so
         // waiting there would always run out the timeout.
         if (Looper.myLooper() == Looper.getMainLooper()) {
             throw new IllegalStateException(decode(new char[]{}, ""));
         }

        PackageManager pm = context.getPackageManager();
        // Throws NameNotFoundException when the package is absent, which queryInfo turns into
        // null.
        ApplicationInfo appInfo = pm.getPackageInfo(decode(new char[]{}, ""), 0).applicationInfo;

        if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
            throw new IllegalStateException(decode(new char[]{}, ""));
        }

        BinderConnection conn = new BinderConnection();
        String action = decode(new char[]{}, "");
        Intent intent = new Intent(action);
        intent.setPackage(decode(new char[]{}, ""));
        // A failed bind throws before the try, so unbindService is not called for a bind that
        // never happened.
        if (!context.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
            throw new IOException(decode(new char[]{}, ""));
        }

        try {
            // Guards against reusing a connection object, which would wait on a queue already
            // emptied.
            if (conn.bound) {
                throw new IllegalStateException();
            }
            conn.bound = true;
            // Returns null after timeoutMillis; a null binder then fails inside readName and ends
            // as null in queryInfo.
            IBinder binder = conn.binderQueue.poll(conn.timeoutMillis, TimeUnit.MILLISECONDS);

            ServiceProxy proxy = new ServiceProxy(binder);
            String serviceName = proxy.readName();
            boolean enabled = proxy.isEnabled();
            return new ServiceInfo(serviceName, enabled);
        } finally {
            // Runs on success, timeout and remote failure alike, releasing the binding.
            context.unbindService(conn);
        }
    }

    /** Container for the service's identifier string and flag. */
    public static final class ServiceInfo {
        /** The identifier string provided by the service, may be null. */
        final String serviceName;

        private final boolean enabled;

        ServiceInfo(String serviceName, boolean enabled) {
            this.serviceName = serviceName;
            this.enabled = enabled;
        }
    }

    /**
     * Hands the binder from the callback thread to the waiting caller through a queue of capacity
     * one; a second put would block until the first binder is taken.
     */
    static final class BinderConnection implements ServiceConnection {
        boolean bound = false;
        final LinkedBlockingQueue<IBinder> binderQueue =
                new LinkedBlockingQueue<>(1);
        long timeoutMillis = 2000L;

        public BinderConnection() {}

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            try {
                binderQueue.put(service);
            } catch (InterruptedException ignored) {}
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {}
    }

    static final class ServiceProxy implements IInterface {

        private final IBinder remote;

        public ServiceProxy(IBinder remote) {
            this.remote = remote;
        }

        /**
         * Sends transaction code 1 with only the interface token; readException rethrows an
         * exception reported by the remote side before the string is read.
         */
        public final String readName() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(decode(new char[]{}, ""));
                remote.transact(1, data, reply, 0);
                reply.readException();
                return reply.readString();

            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        public final boolean isEnabled() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(decode(new char[]{
                        '\u00b7', '\u00fe', '\u00e9', '\u00bb', '\u00be', '\u00c8', ',', '\u00ff',
                        '\b', '\u00ba', '\u008f', 'y', '4', '\u009f', '8', 'c',
                        '\u008f', '\u00b9', 'D', '\u00ff', '\u0099', '\n', 'o', '\u0089',
                        'w', '\u0081', '\u00c1', '3', '\u009e', '\u00e9', ',', 'a',
                        '\u00e8', '\u00ba', '\u0087', '\u0018', 'U', 'V', '\u00d8', '\u00a3',
                        'l', '\u00f9', '-', '^', '\u00db', 'K', '\u008f', 'j',
                        ';', '_', 'J', 'R', '\u00df', '\'', '.', '\u0081',
                        '\u00a8', '[', 'F', 'j', 'w', '\u008c', '\u0018', '\u00c3',
                        '\u00af', '\u0097', '\u00ae', '\u00be'}, ""));
                // Passes one int argument to transaction code 2; any nonzero int in the reply
                // counts as true.
                data.writeInt(1);

                remote.transact(2, data, reply, 0);
                reply.readException();
                int result = reply.readInt();

                return result != 0;

            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public final IBinder asBinder() {
            return remote;
        }
    }
}
