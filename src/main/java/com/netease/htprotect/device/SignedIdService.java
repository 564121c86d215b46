/*
 * Wraps an IBinder as the signed-id service. getSignedId sends the package name, signature and
 * request data under code 1 through BinderCall and returns the reply string. The string is read
 * only after readException, so a remote exception surfaces instead of a value.
 */
package com.netease.htprotect.device;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the signed id service: the id for a package, its signature and the request data.
 */
interface SignedIdService extends IInterface {

    String getSignedId(String packageName, String signature, String requestData) throws RemoteException;

    final class SignedIdServiceStub implements SignedIdService {

        private final IBinder remote;

        public SignedIdServiceStub(IBinder remote) {
            this.remote = remote;
        }

        public static SignedIdService asInterface(IBinder binder) {
            return new SignedIdServiceStub(binder);
        }

        @Override
        public final String getSignedId(String packageName, String signature, String requestData) throws RemoteException {
            // The argument order matters to the service; the test's echo service answers
            // "1:pkg;sig;data;" for this call.
            return BinderCall.transactForString(remote, 1, packageName, signature, requestData);
        }

        @Override
        public final IBinder asBinder() {
            return remote;
        }

    }
}
