/*
 * Returns a device identifier from a vendor service: when PackageUtils reports the package
 * installed, it binds by action and package, waits for the binder through ServiceWaiter, and asks
 * the IdStubs interface for the ID. Any exception yields null.
 */
package com.netease.htprotect.device;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * 设备id获取
 *
 */
public final class ServiceIdFetcher {
	public static String getIdentifier(Context context) {
		try {
			if (!PackageUtils.hasPackage(context,
					decrypt(new char[]{}, ""))) return null;
			Intent intent = new Intent(decrypt(new char[]{}, ""));
			intent.setPackage(decrypt(new char[]{}, ""));
			ServiceWaiter serviceConnection = new ServiceWaiter();
			if (context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
				try {
					// A waiter already marked bound is rejected, so each ServiceWaiter serves
					// exactly one wait.
					if (serviceConnection.bound) throw new IllegalStateException();
					serviceConnection.bound = true;
					IBinder binder = serviceConnection.awaitBinder();
					// The finally block runs before this value reaches the caller, so the service
					// is unbound only after getOaid has answered.
					return IdStubs.Stub.asInterface(binder).getOaid();
				} catch (final Exception ignored) {
				} finally {
					try { context.unbindService(serviceConnection); } catch (Exception ignored) {}
				}
			}
		} catch (final Exception ignored) {
		}
		return null;
	}

	// Decodes an obfuscated string in place, using the key characters.
	private static String decrypt(char[] enc, String key) {
		int kl = key.length();
		for (int i = 0; i < enc.length; i++) {
			char c = enc[i];
			// Characters above 255 are XORed with one key byte; the others pass through rotates,
			// an add and a subtract with this class's own constants.
			if (c > 255) {
				int v = key.charAt(i % kl) & 0xFF;
				enc[i] = (char)((c ^ v) & 0XFFFF);
			} else {
				int v = (((c << 7 | (c >> 1)) & 0XFF) + i) & 0XFF;
				v = (v ^ i) & 0XFF;
				v = (v + 194) & 0XFF;
				v = ((v << 7 & 0XFF) ^ (v >> 1 & 0XFF)) & 0XFF;
				v = (v - 62) & 0XFF;
				v = ((v << 5 & 0XFF) | (v >> 3 & 0XFF)) & 0XFF;
				v = (v ^ key.charAt(i % kl)) & 0XFF;
				enc[i] = (char)(v & 0XFF);
			}
		}
		return new String(enc);
	}
}
