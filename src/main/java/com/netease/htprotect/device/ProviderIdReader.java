/*
 * Reads an id from a content provider through its call interface. It acquires a client for a fixed
 * URI, invokes one method, releases the client, and returns the reply's string only when the
 * reply's status field is 0. A missing provider, a null reply, any other status or any exception
 * yields null.
 */
package com.netease.htprotect.device;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

public final class ProviderIdReader {

    public static String readProviderId(Context context) {

        Uri uri = Uri.parse(decode(new char[]{}, ""));
        try {

            // Null when no provider is registered for the URI; nothing is acquired then, so
            // nothing needs releasing.
            ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(uri);

            if (client == null) {
                return null;
            }

            Bundle bundle;
            // The finally block releases the client even when call throws.
            try {
                bundle = client.call(decode(new char[]{}, ""), null, null);
            } finally {
                // close exists from API 24 on; earlier releases offer only release.
                if (Build.VERSION.SDK_INT >= 24) {
                    client.close();
                } else {
                    client.release();
                }
            }

            if (bundle == null) {
                return null;
            }

            // A missing status key reads as -1 and, like any non-zero code, falls through to null.
            if (bundle.getInt(decode(new char[]{}, ""), -1) == 0) {
                return bundle.getString(decode(new char[]{}, ""));
            }

        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Decodes an obfuscated string in place using the given key.
     */
    private static String decode(char[] chars, String key) {
        // Overwrites the passed array in place; a non-empty array needs a non-empty key because
        // indexes are taken modulo its length.
        int keyLen = key.length();
        for (int i = 0; i < chars.length; i++) {
            char iC = chars[i];
            if (iC > 255) {
                // Wide char: XOR with the low byte of the key
                int decoded = (iC ^ (key.charAt(i % keyLen) & 0xFF)) & 0xFFFF;
                chars[i] = (char) decoded;
            } else {
                int step1 = ((((((((iC << 7) | (iC >> 1)) & 0xFF)                                  // Rotate right by one bit
                        + i) & 0xFF)                                                               // Plus counter
                        ^ i) & 0xFF)                                                               // XOR counter
                        + 91) & 0xFF;                                                              // First key
                int step2 = ((((step1 << 7) & 0xFF ^ (step1 >> 1) & 0xFF) & 0xFF)                 // Rotate right by one bit
                        - 165) & 0xFF;                                                             // Second key
                int step3 = (((((step2 << 5) & 0xFF) | ((step2 >> 3) & 0xFF)) & 0xFF)              // Rotate left by five bits
                        ^ (key.charAt(i % keyLen) & 0xFF)) & 0xFF & 0xFF;               // Key

                chars[i] = (char) step3;
            }
        }
        return new String(chars);
    }
}
