package com.netease.htprotect.device;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public final class ServiceIdReader {

    public static String readServiceId(Context context) {

        if (!PackageUtils.hasPackage(context, decode(new char[]{}, ""))) {
            return null;
        }

        try {

            final Intent intent = new Intent();
            intent.setClassName(decode(new char[]{}, ""),
                    decode(new char[]{}, ""));

            ServiceWaiter serviceWaiter = new ServiceWaiter();

            if (!context.bindService(intent, serviceWaiter, Context.BIND_AUTO_CREATE)) {
                return null;   // Exit at the begin
            }

            try {

                if (serviceWaiter.bound) {
                    throw new IllegalStateException();
                }

                serviceWaiter.bound = true;

                final IBinder binder = serviceWaiter.awaitBinder(); // waits at most timeoutMillis for the service to send back its IBinder

                IdInterface remoteId = IdInterface.Proxy.asInterface(binder); // Query

                return remoteId.getId();

            } catch (Exception e) {

            } finally {

                try {
                    context.unbindService(serviceWaiter);
                } catch (Exception e) {

                }

            }

        } catch (Exception e) {

        }

        return null;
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
                        + 51) & 0xFF;                                                              // First key
                int step2 = ((((step1 << 7) & 0xFF ^ (step1 >> 1) & 0xFF) & 0xFF)                 // Rotate right by one bit
                        - 205) & 0xFF;                                                             // Second key
                int step3 = (((((step2 << 5) & 0xFF) | ((step2 >> 3) & 0xFF)) & 0xFF)              // Rotate left by five bits
                        ^ (key.charAt(i % keyLen) & 0xFF)) & 0xFF & 0xFF;               // Key

                chars[i] = (char) step3;
            }
        }
        return new String(chars);
    }
}
