/*
 * Reads one string from secure settings and accepts it only when it is non-empty, exactly 36
 * characters long and not equal to one fixed rejected value. Any other value, or a failed read,
 * gives null.
 */
package com.netease.htprotect.device;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

public final class SecureSettingIdReader {
    public static String getSecureSettingId(Context context) {
        try {
            String value = Settings.Secure.getString(context.getContentResolver(), decodeString(new char[]{}, ""));
            if ( !TextUtils.isEmpty(value)){
                // A value of any other length is rejected even if non-empty. A value of the right
                // length is rejected when it equals the decoded constant.
                if(value.length() == 36 && !decodeString(new char[]{}, "").equals(value)){
                    return value;
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    // Decodes an obfuscated string in place with the given key.
    private static String decodeString(char[] chars, String key) {
        int keyLen = key.length();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c > 255) {
                chars[i] = (char) ((c ^ (key.charAt(i % keyLen) & 255)) & 65535);
            } else {
                int mixed = ((((((c << 7) | (c >> 1)) & 255) + i) & 255) ^ i) & 255;
                // This runs the same byte steps as the other decoders in this package, with
                // offsets 18 and 238.
                mixed = (mixed + 18) & 255;
                int rotated = (((mixed << 7) & 255) ^ ((mixed >> 1) & 255)) & 255;
                rotated = (rotated - 238) & 255;
                int restored = (((rotated << 5) & 255) | ((rotated >> 3) & 255)) & 255;
                chars[i] = (char) ((restored ^ key.charAt(i % keyLen)) & 255);
            }
        }
        return new String(chars);
    }
}
