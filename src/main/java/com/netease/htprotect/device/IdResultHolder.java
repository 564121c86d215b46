/*
 * Collects one asynchronous answer from the identifier service. The holder's callback binder is
 * registered with the service. When the service calls back, the holder stores the read string and
 * counts the latch down, so a waiter on the latch wakes.
 */
package com.netease.htprotect.device;

import android.os.Binder;
import android.os.Parcel;

import java.util.concurrent.CountDownLatch;

/**
 * Holds the identifier service's answer: the callback binder fills the result and releases the latch.
 */
final class IdResultHolder {
	/**
	 * Must be assigned before the callback is handed out, since onTransact writes into it.
	 */
	IdentifierProvider.IdInfo result;
	final CountDownLatch latch = new CountDownLatch(1);

	final Binder callback = new Binder() {
		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
			// Rejects a call whose token does not match, before anything is read.
			data.enforceInterface(ServiceInfoReader.decode(new char[] {}, ""));
			result.oaid = data.readString();
			latch.countDown();
			return true;
		}
	};

	/**
	 * Releases the latch without touching result, so a waiter wakes with no value filled in.
	 */
	final Binder errorCallback = new Binder() {
		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
			latch.countDown();
			return true;
		}
	};

}
