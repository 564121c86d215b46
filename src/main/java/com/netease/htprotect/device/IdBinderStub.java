/*
 * Wraps an IBinder as a callback-registration service. registerCallback and unregisterCallback
 * both go through transactCallback, which differ only in the code: 1 to register, 2 to unregister.
 * The callback is passed as a strong binder, so the service can later call back into it, as
 * IdResultHolder's callback expects.
 */
package com.netease.htprotect.device;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the identifier service: registers and unregisters result callbacks.
 */
interface IdBinderStub extends IInterface {

	void registerCallback(IBinder callback) throws RemoteException;

	void unregisterCallback(IBinder callback) throws RemoteException;

	final class Stub implements IdBinderStub {

		private final IBinder remote;

		public Stub(IBinder remote) {
			this.remote = remote;
		}

		public static IdBinderStub asInterface(IBinder binder) {
			return new Stub(binder);
		}

		@Override
		public final void registerCallback(IBinder callback) throws RemoteException {
			transactCallback(1, callback);
		}

		@Override
		public final void unregisterCallback(IBinder callback) throws RemoteException {
			transactCallback(2, callback);
		}

		/**
		 * Writes the token, then the callback binder. It reads only the exception header and no
		 * answer. Both parcels are recycled in finally, so they return to the pool even when
		 * transact or readException throws.
		 */
		private void transactCallback(int code, IBinder callback) throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken(ServiceInfoReader.decode(new char[]{}, ""));
				data.writeStrongBinder(callback);
				remote.transact(code, data, reply, 0);
				reply.readException();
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
