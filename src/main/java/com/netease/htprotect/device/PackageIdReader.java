package com.netease.htprotect.device;

import android.content.Context;

public final class PackageIdReader {

    public static String readPackageId(Context context) {

        if (!PackageUtils.hasProvider(context, decode(new char[]{}, ""))) {
            return null;
        }

        return PackageUtils.invokeStringMethod(decode(new char[]{}, ""), "");
    }

    /**
     * Decodes an obfuscated string in place using the given key.
     */
    private static String decode(char[] chars, String key) {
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
                        + 246) & 0xFF;                                                             // First key
                int step2 = ((((step1 << 7) & 0xFF ^ (step1 >> 1) & 0xFF) & 0xFF)                 // Rotate right by one bit
                        - 10) & 0xFF;                                                              // Second key
                int step3 = (((((step2 << 5) & 0xFF) | ((step2 >> 3) & 0xFF)) & 0xFF)              // Rotate left by five bits
                        ^ (key.charAt(i % keyLen) & 0xFF)) & 0xFF & 0xFF;               // Key

                chars[i] = (char) step3;
            }
        }
        return new String(chars);
    }
}
