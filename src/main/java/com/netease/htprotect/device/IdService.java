/*
 * Wraps an IBinder as an id service that takes three strings. getId sends the package name,
 * signature and request data under code 1 through BinderCall and returns the reply string.
 * asInterface wraps the given binder as it is.
 */
package com.netease.htprotect.device;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the id service: the id for a package, its signature and the request data.
 */
interface IdService extends IInterface {

    String getId(String packageName, String signature, String requestData) throws RemoteException;

    final class IdServiceStub implements IdService {

        private final IBinder remote;

        public IdServiceStub(IBinder remote) {
            this.remote = remote;
        }

        public static IdService asInterface(IBinder binder) {
            return new IdServiceStub(binder);
        }

        @Override
        public final String getId(String packageName, String signature, String requestData) throws RemoteException {
            // The argument order is fixed by the service: package, then signature, then request
            // data.
            return BinderCall.transactForString(remote, 1, packageName, signature, requestData);
        }

        @Override
        public final IBinder asBinder() {
            return remote;
        }

    }
}
