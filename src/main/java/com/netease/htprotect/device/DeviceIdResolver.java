/*
 * Resolves a device identifier through a chain of sources. On Android N and later it first reads
 * two global settings values; when both are present it returns them at once and queues a
 * PrefetchTask on the shared executor to query the provider or service in the background.
 * Otherwise it queries a content provider when the probed package's metadata version reaches
 * MIN_SVN and the provider's owner is signature-matched or a system app, and a bound service in
 * all other cases. String constants and lookup keys come from decode, and each path wraps its
 * answer in IdResult.
 */
package com.netease.htprotect.device;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class DeviceIdResolver {

    /**
     * Lowest metadata version from getVersion that enables the provider path; for example, a value
     * of 30462099 sends queries to the service instead.
     */
    private static final int MIN_SVN = 30462100;
    private static final String settingIdKey
            = decode(new char[]{}, "");

    private static final String settingFlagKey
            = decode(new char[]{}
            , "");

    /**
     * Id that queryFromProvider returns, marked trusted, whenever the provider is inactive, empty
     * or fails; any id equal to it ignoring case is also treated as trusted.
     */
    public static final String defaultId = decode(new char[]{}, "");

    /**
     * Max threads for id queries. The pool keeps no core threads.
     */
    private static final int MAX_THREADS_COUNT = 3;

    /**
     * Capacity of the task queue.
     */
    private static final int MAX_TASKS_COUNT = 2 * 1024;

    /**
     * With no core threads and a bounded queue, the first task starts one worker and later tasks
     * wait in the queue. Extra workers, up to three in all, start only once 2048 tasks are queued,
     * and tasks beyond that are silently dropped. Idle workers end after 60 seconds.
     */
    public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(
            0,
            MAX_THREADS_COUNT,
            60L,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(MAX_TASKS_COUNT),
            new ThreadPoolExecutor.DiscardPolicy() // Drop new tasks once the queue is full
    );

    /**
     * Returns null only when the service path ran and could not bind or query; the provider path
     * always yields an id, possibly defaultId.
     */
    public static String getId(Context context) {

        IdResult idResult = queryIdentity(context);

        if (idResult == null) {
            return null;
        }

        return idResult.id;
    }

    private static IdResult queryIdentity(Context context) {

        // Any exception from the settings reads is swallowed, so a failing read falls through to
        // the provider or service choice below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {

                String id = Settings.Global.getString(context.getContentResolver(), settingIdKey);
                String flag = Settings.Global.getString(context.getContentResolver(), settingFlagKey);

                // Both values must be non-empty; Boolean.parseBoolean treats only "true", in any
                // letter case, as true.
                if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(flag)) {

                    // Query the provider or service in the background
                    executor.execute(new PrefetchTask(context));

                    // The cached value is returned without waiting for the refresh queued just
                    // above.
                    return new IdResult(id, Boolean.parseBoolean(flag));
                }

            } catch (Throwable e) {
            }
        }

        // Same choice as queryFromProviderOrService; queryFromProvider repeats the version and
        // trust check itself.
        return getVersion(context) >= MIN_SVN && isTrustedProvider(context, providerUri) ?
                queryFromProvider(context) :
                queryFromService(context);
    }

    /**
     * Decodes an obfuscated string in place using the given key.
     */
    public static String decode(char[] chars, String key) {
        // Overwrites the passed array in place and wraps it in a new String. A non-empty array
        // needs a non-empty key, because each index is taken modulo the key length.
        int keyLen = key.length();
        for (int i = 0; i < chars.length; i++) {
            char iC = chars[i];
            if (iC > 255) {
                // Wide char: XOR with the low byte of the key
                int decoded = (iC ^ (key.charAt(i % keyLen) & 0xFF)) & 0xFFFF;
                chars[i] = (char) decoded;
            } else {
                // Values up to 255 pass through three 8-bit steps, each masked with 0xFF so sums
                // and differences wrap. For example, rotating 0x03 right by one gives (0x180 |
                // 0x01) & 0xFF = 0x81.
                int step1 = ((((((((iC << 7) | (iC >> 1)) & 0xFF)                                  // Rotate right by one bit
                        + i) & 0xFF)                                                               // Plus counter
                        ^ i) & 0xFF)                                                               // XOR counter
                        + 41) & 0xFF;                                                              // First key
                // XOR joins the two shifted halves here; their bits never overlap, so it gives the
                // same rotation as OR.
                int step2 = ((((step1 << 7) & 0xFF ^ (step1 >> 1) & 0xFF) & 0xFF)                 // Rotate right by one bit
                        - 215) & 0xFF;                                                             // Second key
                int step3 = (((((step2 << 5) & 0xFF) | ((step2 >> 3) & 0xFF)) & 0xFF)              // Rotate left by five bits
                        ^ (key.charAt(i % keyLen) & 0xFF)) & 0xFF & 0xFF;               // Key

                chars[i] = (char) step3;
            }
        }
        return new String(chars);
    }

    /**
     * Built once at class load; isTrustedProvider resolves its authority and queryFromProvider
     * queries it.
     */
    static final Uri providerUri = new Uri.Builder()
            .scheme(decode(new char[]{}, ""))
            .authority(decode(new char[]{}, ""))
            .path(decode(new char[]{}, ""))
            .build();


    static int getVersion(Context context) {

        if (context == null) {
            return -1;
        }

        try {
            // Reads metadata of the package chosen by probeSource, not this app's own; a missing
            // package throws and lands in the catch.
            Bundle metadata = context.getPackageManager().getApplicationInfo(InstalledPackageProbe.probeSource(context), PackageManager.GET_META_DATA).metaData;
            if (metadata != null) {
                Object v = metadata.get(decode(new char[]{}, ""));
                if (v != null) {
                    // A non-numeric value throws NumberFormatException, which is caught and yields
                    // -1.
                    return Integer.parseInt(v.toString());
                }
            }
        } catch (Throwable t) {
        }
        // -1 is below MIN_SVN, so any failure here selects the service path.
        return -1;
    }

    private static boolean isTrustedProvider(Context context, Uri uri) {

        if (context == null || uri == null) {
            return false;
        }

        try {
            String authority = uri.getAuthority();

            if (authority == null) {
                return false;
            }

            PackageManager pm = context.getPackageManager();

            ProviderInfo pi = pm.resolveContentProvider(authority, 0);

            if (pi == null) {
                return false;
            }

            ApplicationInfo ai = pi.applicationInfo;

            if (ai == null) {
                return false;
            }

            String targetPkg = ai.packageName;

            if (TextUtils.isEmpty(targetPkg)) {
                return false;
            }

            // Accepts the provider's package if its signatures match this app's or if it is
            // flagged as a system app.
            return pm.checkSignatures(context.getPackageName(), targetPkg) == PackageManager.SIGNATURE_MATCH
                    || (ai.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM;
        } catch (Exception e) {
            return false;
        }
    }

    static IdResult queryFromProviderOrService(Context context) {
        return getVersion(context) >= MIN_SVN && isTrustedProvider(context, providerUri) ?
                queryFromProvider(context) :
                queryFromService(context);
    }

    static IdResult queryFromService(Context context) {
        IdResult result = null;

        boolean exist = true;

        try {
            // Only checks that the package exists, and catches nothing but NameNotFoundException.
            context.getPackageManager().getPackageInfo(InstalledPackageProbe.probeSource(context), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            exist = false;
        }

        if (!exist) {
            return null;
        }

        ServiceWaiter serviceWaiter = new ServiceWaiter();

        // Action intent limited to the probed package, so only that package's service can be
        // bound.
        Intent intent = new Intent(decode(new char[]{}, ""));
        intent.setPackage(InstalledPackageProbe.probeSource(context));

        // When binding fails nothing was bound, so returning here skips unbindService.
        if (!context.bindService(intent, serviceWaiter, Context.BIND_AUTO_CREATE)) {
            return null;   // Exit at the begin
        }

        try {

            // Refuses a waiter already marked bound; the throw is caught below and leaves result
            // null.
            if (serviceWaiter.bound) {
                throw new IllegalStateException();
            }

            serviceWaiter.bound = true;

            final IBinder binder = serviceWaiter.awaitBinder(); // waits at most timeoutMillis for the service to send back its IBinder

            IdInterface remoteId = IdInterface.Proxy.asInterface(binder); // Query

            // Any exception from the wait or the remote calls is swallowed and leaves result null.
            result = new IdResult(remoteId.getId(), remoteId.isTrusted()); // Get it

        } catch (Exception e) {

        } finally {

            try {
                // Runs after every successful bindService, whether or not the query succeeded.
                context.unbindService(serviceWaiter);
            } catch (Exception e) {

            }

        }

        return result;
    }

    static IdResult queryFromProvider(Context context) {

        // Repeats the selection check so that direct callers also get defaultId when the provider
        // must not be used.
        boolean active = getVersion(context) >= MIN_SVN && isTrustedProvider(context, providerUri);

        if (!active) {
            return new IdResult(defaultId, true);
        }

        Cursor cursor = null;

        try {

            cursor = context.getContentResolver().query(providerUri, null, null, null, null);

            // Only the first row is read; a null or empty cursor yields defaultId.
            if (cursor != null && cursor.moveToFirst()) {

                // A missing column throws here, and the catch turns that into defaultId.
                int colId = cursor.getColumnIndexOrThrow(decode(new char[]{}, ""));
                int colFlag = cursor.getColumnIndexOrThrow(decode(new char[]{}, ""));

                String id = cursor.getString(colId);
                String flag = cursor.getString(colFlag);

                // For example, id "x" with flag "TRUE" is trusted, while id "x" with a null flag
                // is not.
                return new IdResult(id, defaultId.equalsIgnoreCase(id) || Boolean.parseBoolean(flag));
            }

            return new IdResult(defaultId, true);

        } catch (Throwable t) {
            return new IdResult(defaultId, true);
        } finally {
            // Runs after every return above, including the error path.
            PackageUtils.closeQuietly(cursor);
        }
    }

    /**
     * Immutable pair of an id and its trust flag, produced by every query path.
     */
    static final class IdResult {

        public IdResult(String id, boolean trusted) {
            this.id = id;
            this.trusted = trusted;
        }

        final String id;
        private final boolean trusted;
    }

    static final class InstalledPackageProbe {

        private static PackageInfo getPackageInfoSafe(Context context, String pkg) {

            if (TextUtils.isEmpty(pkg) || context == null) {
                return null;
            }

            try {

                PackageManager pm = context.getPackageManager();

                if (pm != null) {
                    return pm.getPackageInfo(pkg, PackageManager.GET_META_DATA);
                }

            } catch (Exception e) {

            }

            return null;
        }

        /**
         * Returns the source package name, chosen by which candidate package is installed.
         */
        public static String probeSource(Context context) {
            // Candidates are checked in a fixed order, and the string paired with the first
            // installed one is returned; with none installed the last string is returned, so a
            // name always comes back. Each call repeats up to three package lookups, and
            // queryFromService calls it twice.
            boolean firstInstalled = getPackageInfoSafe(context, decode(new char[]{}, "")) != null;

            if (firstInstalled) {
                return decode(new char[]{}, "");
            }

            boolean secondInstalled = getPackageInfoSafe(context, decode(new char[]{}, "")) != null;

            if (secondInstalled) {
                return decode(new char[]{}, "");
            }

            boolean thirdInstalled = getPackageInfoSafe(context, decode(new char[]{}, "")) != null;

            if (thirdInstalled) {
                return decode(new char[]{}, "");
            }

            return decode(new char[]{}, "");
        }
    }
}
