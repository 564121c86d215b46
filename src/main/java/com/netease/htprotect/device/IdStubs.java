/*
 * Wraps an IBinder as an id service. getOaid sends only the token under code 1 through BinderCall
 * and returns the reply string.
 */
package com.netease.htprotect.device;

import android.os.IBinder;
import android.os.IInterface;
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
			return BinderCall.transactForString(remote, 1);
		}

		@Override
		public final IBinder asBinder() {
			return remote;
		}

	}
}
