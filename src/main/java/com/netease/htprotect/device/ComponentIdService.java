/*
 * Wraps an IBinder as the component-id service. getComponentId sends only the interface token
 * under code 1 through BinderCall and returns the reply string. asInterface always builds a new
 * proxy around the given binder, and asBinder returns that binder unchanged.
 */
package com.netease.htprotect.device;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the component id service.
 */
interface ComponentIdService extends IInterface {

    String getComponentId() throws RemoteException;

    final class ComponentIdServiceStub implements ComponentIdService {

        private final IBinder remote;

        public ComponentIdServiceStub(IBinder remote) {
            this.remote = remote;
        }

        public static ComponentIdService asInterface(IBinder binder) {
            return new ComponentIdServiceStub(binder);
        }

        @Override
        public final String getComponentId() throws RemoteException {
            // No arguments are written, so the service sees only the token.
            return BinderCall.transactForString(remote, 1);
        }

        @Override
        public final IBinder asBinder() {
            return remote;
        }

    }
}
