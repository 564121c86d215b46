/*
 * Wraps an IBinder as a package-id service: getId sends the package name under code 1 through
 * BinderCall and returns the string reply. asBinder hands back the same binder. asInterface wraps
 * any binder it is given, with no local-object check.
 */
package com.netease.htprotect.device;

import android.os.IBinder;
import android.os.IInterface;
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
			// The package name is the only argument, written after the interface token.
			return BinderCall.transactForString(remote, 1, packageName);
		}

		@Override
		public final IBinder asBinder() {
			return remote;
		}

	}
}
