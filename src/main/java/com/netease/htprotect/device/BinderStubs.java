package com.netease.htprotect.device;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the identifier service: the id for a package.
 */
interface BinderStubs extends IInterface {

	String getId(String packageName) throws RemoteException;

	final class Stub implements BinderStubs {

		private final IBinder remote;

		public Stub(IBinder remote) {
			this.remote = remote;
		}

		public static BinderStubs asInterface(IBinder binder) {
			return new Stub(binder);
		}

		@Override
		public final String getId(String packageName) throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken(ServiceInfoReader.decode(new char[]{}, ""));
				data.writeString(packageName);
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
