/*
 * Wraps an IBinder as an identifier service with two calls. getId is code 1 through BinderCall and
 * returns a string. isTrusted is code 2 and reads an int instead, so it keeps its own parcel
 * handling.
 */
package com.netease.htprotect.device;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the identifier service: the id and whether it can be trusted.
 */
interface IdInterface extends IInterface {

    String getId() throws RemoteException;

    boolean isTrusted() throws RemoteException;

    final class Proxy implements IdInterface {

        private final IBinder remote;

        public Proxy(IBinder remote) {
            this.remote = remote;
        }

        public static IdInterface asInterface(IBinder binder) {
            return new Proxy(binder);
        }

        @Override
        public final String getId() throws RemoteException {
            return BinderCall.transactForString(remote, 1);
        }

        @Override
        public final boolean isTrusted() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // Same token as every other call; the service checks it before answering.
                data.writeInterfaceToken(ServiceInfoReader.decode(new char[]{}, ""));
                remote.transact(2, data, reply, 0);
                reply.readException();
                // Any non-zero int counts as true. A reply of 1 gives true and a reply of 0 gives
                // false.
                return reply.readInt() != 0;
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
