/*
 * Returns a device identifier, trying a global system setting first and, when that is empty,
 * binding to a vendor service component and asking it for an ID for this app's package.
 * ServiceWaiter hands over the service binder, and BinderStubs turns it into a callable interface.
 * Every exception is swallowed, so the caller gets the setting's value, possibly null or empty,
 * when the service route fails.
 */
package com.netease.htprotect.device;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * 设备id获取
 *
 */
public final class DeviceIdFetcher {

	public static String getIdentifier(Context context) {
		String oaid = Settings.Global.getString(context.getContentResolver(), decrypt(new char[]{}, ""));
		if (!TextUtils.isEmpty(oaid)) {
			return oaid;
		}
		try {
			// getPackageInfo throws when the package is absent, which skips binding entirely
			// through the outer catch.
			context.getPackageManager().getPackageInfo(decrypt(new char[]{}, ""), 0);

			Intent bind = new Intent();
			bind.setComponent(new ComponentName(decrypt(new char[]{}, ""),
					decrypt(new char[]{}, "")));
			ServiceWaiter serviceConnection = new ServiceWaiter();
			if (context.bindService(bind, serviceConnection, Context.BIND_AUTO_CREATE)) {
				try {
					// A waiter already marked bound is rejected, so each ServiceWaiter serves
					// exactly one wait.
					if (serviceConnection.bound) throw new IllegalStateException();
					serviceConnection.bound = true;
					IBinder binder = serviceConnection.awaitBinder();
					oaid = BinderStubs.Stub.asInterface(binder).getId(context.getPackageName());
				} catch (final Exception ignored) {
				} finally {
					// Unbinding sits in finally so the connection is released whether or not getId
					// succeeded.
					try { context.unbindService(serviceConnection); } catch (Exception ignored) {}
				}
			}
		} catch (final Exception ignored) {

		}
		return oaid;
	}

	// Decodes an obfuscated string in place, using the key characters.
	private static String decrypt(char[] enc, String key) {
		// A zero-length key makes i % kl throw ArithmeticException as soon as the array has any
		// element.
		int kl = key.length();
		for (int i = 0; i < enc.length; i++) {
			char c = enc[i];
			// Characters above 255 keep all 16 bits and are XORed with one key byte, while the
			// rest are reduced to a single byte by the fixed chain below.
			if (c > 255) {
				int v = key.charAt(i % kl) & 0xFF;
				enc[i] = (char)((c ^ v) & 0XFFFF);
			} else {
				int v = (((c << 7 | (c >> 1)) & 0XFF) + i) & 0XFF;
				v = (v ^ i) & 0XFF;
				v = (v + 36) & 0XFF;
				v = ((v << 7 & 0XFF) ^ (v >> 1 & 0XFF)) & 0XFF;
				v = (v - 220) & 0XFF;
				v = ((v << 5 & 0XFF) | (v >> 3 & 0XFF)) & 0XFF;
				v = (v ^ key.charAt(i % kl)) & 0XFF;
				enc[i] = (char)(v & 0XFF);
			}
		}
		return new String(enc);
	}
}
