/*
 * Invalidates one cached provider value when a matching broadcast arrives. It first checks whether
 * the broadcast targets this app, then maps a key extra to one of the four entries of the
 * ProviderCache singleton and sets that entry's expiry to zero. ProviderCache serves a cached
 * value only while its expiry is later than the current time, so an expiry of zero makes the next
 * resolveValue call for that entry query the provider again. ProviderCache registers this receiver
 * the first time a lookup returns a status other than 1000.
 */
package com.netease.htprotect.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;

public final class ConfigChangeReceiver extends BroadcastReceiver {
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
                x += 103 & 0xFF;
                x &= 0xFF;
                x = (x << 7 & 0xFF) ^ (x >> 1 & 0xFF);
                x &= 0xFF;
                x -= 153 & 0xFF;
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

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Without both a context and an intent there is no package to compare and no key to read.
        if (context == null || intent == null) return;
        // Type 1 names a single package, type 2 a list of packages; other types apply to all.
        boolean deviceChanged = true;
        int type = intent.getIntExtra(decodeString(new char[] {}, ""), 0);
        if (type == 1) {
            String pkg = intent.getStringExtra(decodeString(new char[] {}, ""));
            // TextUtils.equals returns false when the extra is null, because the app's own package
            // name is compared against it.
            deviceChanged = TextUtils.equals(pkg, context.getPackageName());
        } else if (type == 2) {
            ArrayList<String> list = intent.getStringArrayListExtra(decodeString(new char[] {}, ""));
            // A missing list counts as not targeted rather than as every package.
            deviceChanged = list != null && list.contains(context.getPackageName());
        }
        if (!deviceChanged) return;
        String key = intent.getStringExtra(decodeString(new char[] {}, ""));
        ProviderCache instance = ProviderCache.getInstance();
        // A null or unknown key matches none of the four names, because equals is called on the
        // decoded name, so target stays null and nothing changes.
        CacheEntry target = null;

        if (decodeString(new char[] {}, "").equals(key)) {
            target = instance.entryTwo;
        } else if (decodeString(new char[] {}, "").equals(key)) {
            target = instance.entryThree;
        } else if (decodeString(new char[] {}, "").equals(key)) {
            target = instance.entryFour;
        } else if (decodeString(new char[] {}, "").equals(key)) {
            target = instance.entryOne;
        }
        if (target != null) {
            target.expiry = 0L;
        }
    }
}
