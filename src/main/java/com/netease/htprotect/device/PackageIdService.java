/*
 * Wraps an IBinder as the package-id service. getPackageId sends only the interface token under
 * code 1 through BinderCall and returns the reply string. asBinder returns the binder given to
 * asInterface.
 */
package com.netease.htprotect.device;

import android.os.IBinder;
import android.os.IInterface;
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
            return BinderCall.transactForString(remote, 1);
        }

        @Override
        public final IBinder asBinder() {
            return remote;
        }

    }
}
