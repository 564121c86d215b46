package com.netease.htprotect.device;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the package id service.
 */
interface PackageIdService extends IInterface {

    String getPackageId() throws RemoteException;

    final class PackageIdServiceStub implements PackageIdService {

        private final IBinder remote;

        public PackageIdServiceStub(IBinder remote) {
            this.remote = remote;
        }

        public static PackageIdService asInterface(IBinder binder) {
            return new PackageIdServiceStub(binder);
        }

        @Override
        public final String getPackageId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(ServiceInfoReader.decode(new char[]{}, ""));
                remote.transact(1, data, reply, 0);
                reply.readException();
                return reply.readString();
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
