package com.netease.htprotect.device;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the identifier service: the id.
 */
interface IdStubs extends IInterface {

	String getOaid() throws RemoteException;

	final class Stub implements IdStubs {

		private final IBinder remote;

		public Stub(IBinder remote) {
			this.remote = remote;
		}

		public static IdStubs asInterface(IBinder binder) {
			return new Stub(binder);
		}

		@Override
		public final String getOaid() throws RemoteException {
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
