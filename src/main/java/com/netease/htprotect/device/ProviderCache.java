/*
 * Process-wide cache of four values read from a content provider, each held in a CacheEntry with a
 * key, value, status and expiry. resolveValue returns the cached value while its expiry lies in
 * the future. Otherwise it queries the provider with the entry's key as the selection argument and
 * stores the value, status and expiry from the first row. A status other than 1000 registers a
 * ConfigChangeReceiver once, which can zero an entry's expiry to force a reread, and rechecks
 * whether the provider is available. That availability is memoized in available by queryAvailable.
 */
package com.netease.htprotect.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

public class ProviderCache {
    public CacheEntry entryOne = new CacheEntry(decodeString(new char[] {}, ""));
    public CacheEntry entryTwo = new CacheEntry(decodeString(new char[] {}, ""));
    public CacheEntry entryThree = new CacheEntry(decodeString(new char[] {}, ""));
    public CacheEntry entryFour = new CacheEntry(decodeString(new char[] {}, ""));
    /**
     * The volatile field makes double-checked locking in getInstance work, so a thread seeing a
     * non-null instance also sees it fully constructed.
     */
    public static volatile ProviderCache instance;
    /**
     * Guarded by synchronized(this) in resolveValue. Non-null means the receiver has already been
     * registered.
     */
    public BroadcastReceiver receiver;
    /**
     * Null means not yet checked. Otherwise it holds the last result of queryAvailable.
     */
    public Boolean available;

    public static ProviderCache getInstance() {
        if (instance == null) {
            synchronized (ProviderCache.class) {
                if (instance == null) {
                    instance = new ProviderCache();
                }
            }
        }
        return instance;
    }

    /**
     * Reads only the first row. A missing column, or an exception partway through, leaves those
     * fields as a new CursorRecord holds them.
     */
    private static CursorRecord readRow(Cursor cursor) {
        CursorRecord out = new CursorRecord();
        if (cursor == null || cursor.isClosed()) {
            return out;
        }
        try {
            // The return value is ignored. On an empty cursor the getters below throw, and the
            // catch returns the record unfilled.
            cursor.moveToFirst();
            int valueIdx = cursor.getColumnIndex(decodeString(new char[] {}, ""));
            if (valueIdx >= 0) {
                out.value = cursor.getString(valueIdx);
            }
            int statusIdx = cursor.getColumnIndex(decodeString(new char[] {}, ""));
            if (statusIdx >= 0) {
                out.status = cursor.getInt(statusIdx);
            }
            int expiryIdx = cursor.getColumnIndex(decodeString(new char[] {}, ""));
            if (expiryIdx >= 0) {
                out.expiry = cursor.getLong(expiryIdx);
            }
        } catch (Exception ignored) {
        }
        return out;
    }

    // Decodes an obfuscated string literal in place.
    private static String decodeString(char[] c, String k) {
        int kLen = k.length();
        for (int i = 0; i < c.length; ++i) {
            if (c[i] > 0xFF) {
                int kc = k.charAt(i % kLen) & 0xFF;
                c[i] ^= (char) kc;
                c[i] &= 0xFFFF;
            } else {
                int tmp = c[i];
                int x = ((tmp << 7 | tmp >> 1) & 0xFF) + i & 0xFF;
                x ^= i & 0xFF;
                x += 118 & 0xFF;
                x &= 0xFF;
                x = (x << 7 & 0xFF) ^ (x >> 1 & 0xFF);
                x &= 0xFF;
                x -= 138 & 0xFF;
                x &= 0xFF;
                x = (x << 5 & 0xFF) | (x >> 3 & 0xFF);
                x &= 0xFF;
                x ^= k.charAt(i % kLen);
                x &= 0xFF;
                c[i] = (char) x;
                c[i] &= 0xFF;
            }
        }
        return new String(c);
    }

    /**
     * Passing force as true bypasses the memoized answer and probes the provider again.
     */
    private boolean queryAvailable(Context ctx, boolean force) {
        if (available != null && !force) return available;
        // A missing context or an uninstalled provider is memoized as false, so later non-forced
        // calls return false without querying.
        if (ctx == null || !PackageUtils.hasProvider(ctx, decodeString(new char[] {}, ""))) {
            available = false;
            return false;
        }
        Cursor cursor = null;
        try {
            Uri uri = Uri.parse(decodeString(new char[] {}, ""));
            cursor = ctx.getContentResolver().query(uri, null, null, new String[]{decodeString(new char[] {}, "")}, null);
            if (cursor == null) {
                available = Boolean.FALSE;
                return false;
            }
            String v = readRow(cursor).value;
            // The provider counts as available only if the probe row's value equals the expected
            // string. A null value gives false.
            boolean ok = decodeString(new char[] {}, "").equals(v);
            available = ok;
            return ok;
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached only after an exception in the probe, which is also memoized as unavailable.
        available = Boolean.FALSE;
        return false;
    }

    public final String resolveValue(Context ctx, CacheEntry entry) {
        if (entry == null) return null;
        long now = System.currentTimeMillis();
        // Expiry is compared with currentTimeMillis, so a provider expiry of now plus 60000 serves
        // the cached value for a minute. An expiry of 0, as set by ConfigChangeReceiver, always
        // requeries.
        if (entry.expiry > now) return entry.value;
        Cursor cursor = null;
        try {
            Uri uri = Uri.parse(decodeString(new char[] {}, ""));
            cursor = ctx.getContentResolver().query(uri, null, null, new String[]{entry.key}, null);
            if (cursor == null) {
                // A null cursor refreshes the availability memo without forcing, so only the first
                // such call actually probes.
                queryAvailable(ctx, false);
                return null;
            }
            CursorRecord record = readRow(cursor);
            String out = record.value;
            entry.value = out;
            entry.expiry = record.expiry;
            entry.status = record.status;
            // Status 1000 returns at once, skipping receiver registration and the availability
            // check.
            if (entry.status == 1000) return out;
            // Register once for broadcasts that invalidate cached entries.
            synchronized (this) {
                if (receiver == null) {
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(decodeString(new char[] {}, ""));
                    receiver = new ConfigChangeReceiver();
                    int target = Build.VERSION.SDK_INT;
                    if (target < Build.VERSION_CODES.TIRAMISU) {
                        // Only senders holding the given permission can deliver to this receiver.
                        ctx.registerReceiver(receiver, filter, decodeString(new char[] {}, ""), null);
                    } else {
                        // From API 33 the overload with flags is used. The value 2 equals
                        // Context.RECEIVER_EXPORTED, so broadcasts from other apps are accepted.
                        ctx.registerReceiver(receiver, filter, decodeString(new char[] {}, ""), null, 2);
                    }
                }
            }
            // A memo of unavailable triggers a forced recheck each time a lookup ends with a
            // status other than 1000, so a provider that has since become usable is noticed.
            if (!queryAvailable(ctx, false)) {
                queryAvailable(ctx, true);
            }
            return out;
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached after an exception. The entry keeps whichever fields were assigned before it.
        return null;
    }
}
