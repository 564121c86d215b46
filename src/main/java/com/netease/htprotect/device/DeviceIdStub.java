/*
 * Wraps an IBinder as the device-id service. getDeviceId sends just the interface token under code
 * 1 through BinderCall and returns the reply string. asInterface always makes a new Stub, and
 * asBinder returns the wrapped binder.
 */
package com.netease.htprotect.device;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the device id service.
 */
interface DeviceIdStub extends IInterface {

    String getDeviceId() throws RemoteException;

    final class Stub implements DeviceIdStub {

        private final IBinder remote;

        public Stub(IBinder remote) {
            this.remote = remote;
        }

        public static DeviceIdStub asInterface(IBinder binder) {
            return new Stub(binder);
        }

        @Override
        public final String getDeviceId() throws RemoteException {
            return BinderCall.transactForString(remote, 1);
        }

        @Override
        public final IBinder asBinder() {
            return remote;
        }

    }
}
