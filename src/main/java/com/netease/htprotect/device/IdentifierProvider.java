/*
 * Looks up an identifier together with a limit-tracking flag, trying global settings, then secure
 * settings, and finally a vendor service. getIdentifier reduces the IdInfo from queryInfo to its
 * oaid. The service route runs only when hasIdentifierService finds the package and a matching
 * service; fetchFromService then binds, registers callbacks held by IdResultHolder, and waits on
 * its latch before unbinding. Failures end in null rather than an exception.
 */
package com.netease.htprotect.device;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

public final class IdentifierProvider {

	/**
	 * Both keys are decoded once at class load and reused for the global and secure lookups alike.
	 */
	public static final String idSettingKey = decrypt(new char[] {}, "");
	public static final String limitTrackingKey = decrypt(new char[] {}, "");

	public static String getIdentifier(Context context) {
		IdInfo idInfo = queryInfo(context);
		return idInfo == null ? null : idInfo.oaid;
	}

	// Decodes an obfuscated string in place, using the key characters.
	private static String decrypt(char[] enc, String key) {
		int kl = key.length();
		for (int i = 0; i < enc.length; i++) {
			char c = enc[i];
			if (c > 255) {
				int v = key.charAt(i % kl) & 0xFF;
				enc[i] = (char)((c ^ v) & 0XFFFF);
			} else {
				int v = (((c << 7 | (c >> 1)) & 0XFF) + i) & 0XFF;
				v = (v ^ i) & 0XFF;
				v = (v + 156) & 0XFF;
				v = ((v << 7 & 0XFF) ^ (v >> 1 & 0XFF)) & 0XFF;
				v = (v - 100) & 0XFF;
				v = ((v << 5 & 0XFF) | (v >> 3 & 0XFF)) & 0XFF;
				v = (v ^ key.charAt(i % kl)) & 0XFF;
				enc[i] = (char)(v & 0XFF);
			}
		}
		return new String(enc);
	}


	private static IdInfo queryInfo(final Context context) {
		// Below API level 24 nothing is looked up and null is returned.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return null;
		try {
			String oaid = Settings.Global.getString(context.getContentResolver(), idSettingKey);
			String limitTracking = Settings.Global.getString(context.getContentResolver(), limitTrackingKey);
			// Both values must be non-empty; if either is missing, both are re-read from secure
			// settings.
			if (TextUtils.isEmpty(oaid) || TextUtils.isEmpty(limitTracking)) {
				oaid = Settings.Secure.getString(context.getContentResolver(), idSettingKey);
				limitTracking = Settings.Secure.getString(context.getContentResolver(), limitTrackingKey);
			}
			// Still incomplete after both settings tables, so only the service can supply a
			// result, and only if it resolves.
			if (TextUtils.isEmpty(oaid) || TextUtils.isEmpty(limitTracking)) {
				if (hasIdentifierService(context)) {
					return fetchFromService(context);
				}
				return null;
			}

			IdInfo idInfo = new IdInfo();
			idInfo.oaid = oaid;
			// parseBoolean gives true only for "true" in any letter case; "1" or "yes" give false.
			idInfo.limitTracking = Boolean.parseBoolean(limitTracking);
			return idInfo;
		} catch (Throwable ignored) {

		}
		return null;
	}

	private static boolean hasIdentifierService(final Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			pm.getPackageInfo(decrypt(new char[] {}, ""), 0);
			Intent intent = new Intent(decrypt(new char[] {}, ""));
			intent.setPackage(decrypt(new char[] {}, ""));
			List<ResolveInfo> resInfoList = pm.queryIntentServices(intent, 0);
			// An empty list means the package exists but exposes no service for this action, so
			// false is returned.
			return !resInfoList.isEmpty();
		} catch (Exception ignored) {
		}
		return false;
	}

	// Binds to the identifier service (waiting at most 2 seconds for it) and waits up to 3 seconds for its callbacks.
	private static IdInfo fetchFromService(final Context context) {
		IdResultHolder idResultHolder = new IdResultHolder();
		try {
			Intent intent = new Intent();
			intent.setAction(decrypt(new char[] {}, ""));
			intent.setPackage(decrypt(new char[] {}, ""));

			ServiceWaiter serviceConnection = new ServiceWaiter();
			if (context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
				try {
					if (serviceConnection.bound) throw new IllegalStateException();
					serviceConnection.bound = true;
					IBinder binder = serviceConnection.awaitBinder();
					final IdBinderStub s = IdBinderStub.Stub.asInterface(binder);
					// The IdInfo is created before the callbacks are registered, so once the
					// binder is obtained a non-null IdInfo is returned even if no callback fills
					// it.
					idResultHolder.result = new IdInfo();
					s.registerCallback(idResultHolder.callback);
					s.unregisterCallback(idResultHolder.errorCallback);
					// await returns after 3000 ms even if the latch never reaches zero; its
					// boolean result is ignored.
					idResultHolder.latch.await(3000, TimeUnit.MILLISECONDS);
				} catch (Exception ignored) {
				} finally {
					try {
						context.unbindService(serviceConnection);
					} catch (Exception ignored) {}
				}
			}
		} catch (final Exception ignored) {
		} finally {
			try {
				// The latch is counted down twice here on every path; countDown on a latch already
				// at zero has no effect.
				idResultHolder.latch.countDown();
				idResultHolder.latch.countDown();
			} catch (final Exception ignored) {
			}
		}
		return idResultHolder.result;
	}


	public static final class IdInfo {
		public String oaid;
		public boolean limitTracking;
	}

}
