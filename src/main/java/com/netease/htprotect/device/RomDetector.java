/*
 * Resolves one string value for the whole process and caches it. getRomName works through an
 * ordered chain of tests on manufacturer, brand, product, display, PackageUtils lookups and the
 * API level; the first test that holds picks a single reader class, and no later test is tried.
 * The reader's result, or a decoded default when the result is empty, is kept in two volatile
 * fields set under a lock. Every literal the tests compare against is built at run time by
 * decodeString. The small boolean helpers wrap the same kinds of tests that the chain writes
 * inline.
 */
package com.netease.htprotect.device;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Only static members, so the one cached value is shared by every caller in the process.
 */
public final class RomDetector {
    /**
     * Build values are read once, when the class initializes. Build.DISPLAY is the exception: it
     * is read again at each use.
     */
    private static final boolean isApi29OrLater = Build.VERSION.SDK_INT >= 29;
    private static final boolean isApi28OrLater = Build.VERSION.SDK_INT >= 28;
    private static final boolean isApi26OrLater = Build.VERSION.SDK_INT >= 26;
    private static final int sdkInt = Build.VERSION.SDK_INT;
    private static final String manufacturer = Build.MANUFACTURER;
    private static final String brand = Build.BRAND;
    private static final String product = Build.PRODUCT;
    /**
     * Written before initialized, inside the lock. Because both fields are volatile, a thread that
     * sees initialized as true on the fast path also sees this value.
     */
    private static volatile String cachedRomName = null;
    /**
     * Set only after the chosen reader returns without throwing. If a reader throws, this stays
     * false, the lock is released, and the next call runs the whole chain again.
     */
    private static volatile boolean initialized = false;

    /**
     * After the first successful call, every call returns the cached value, and context is then
     * unused. On the first call, context is passed only to the reader the chain picks.
     */
    public static String getRomName(Context context) {
        // The fast path takes no lock. It is safe to skip the lock here only because of the
        // volatile write order described on the fields.
        if (initialized) {
            // 已初始化，直接返回
            return cachedRomName;
        }

        // The lock is the PackageUtils class object, not this class, so it is shared with any
        // other code that synchronizes on PackageUtils.
        synchronized (PackageUtils.class) {
            // Checked again under the lock, so threads that waited while another thread resolved
            // the value return it instead of running a reader a second time.
            if (initialized) {
                // 双检查锁定
                return cachedRomName;
            }

            // Thrown only while nothing is cached. Once a value is stored, the fast path returns
            // before reaching this check, so later calls on the main thread succeed.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw new IllegalArgumentException(decodeString(new char[]{}, ""));
            }

            // Pick a vendor-specific reader based on manufacturer, brand and system properties
            String result = decodeString(new char[]{}, "");
            // When this file exists the chain stops here. Below API 31 the default is kept, and no
            // later reader is tried.
            if (PackageUtils.fileExists(decodeString(new char[]{}, ""))) {
                if (sdkInt >= 31) {
                    result = PackageIdReader.readPackageId(context);
                }
            } else if (!TextUtils.isEmpty(PackageUtils.invokeStringMethod(decodeString(new char[]{}, ""), ""))) {
                result = PackageUtils.invokeStringMethod(decodeString(new char[]{}, ""), "");
            } else if (matchesManufacturerOrBrand(decodeString(new char[]{}, "")) && isApi29OrLater) {
                result = DeviceIdServiceClient.fetchDeviceIdFromService(context);
            } else if ((matchesManufacturerOrBrand(decodeString(new char[]{}, ""))
                    || !TextUtils.isEmpty(PackageUtils.invokeStringMethod(decodeString(new char[]{}, ""), "")))
                    && sdkInt >= 30 && !hasPropValueAlt()) {
                result = IdentifierProvider.getIdentifier(context);
            } else if (!(matchesManufacturerOrBrand(decodeString(new char[]{}, ""))
                    || matchesManufacturerOrBrand(decodeString(new char[]{}, "")))
                    && !hasPropValueAlt()
                    && TextUtils.isEmpty(PackageUtils.invokeStringMethod(decodeString(new char[]{}, ""), ""))) {
                // The nested branches use different API thresholds: mostly 29, but also 21, 23, 26
                // and 32. A device that matches a vendor test but is below that branch's threshold
                // falls through to the later tests.
                if ((matchesManufacturerOrBrand(decodeString(new char[]{}, ""))
                        || matchesManufacturerOrBrand(decodeString(new char[]{}, ""))
                        || matchesManufacturerOrBrand(decodeString(new char[]{}, ""))) && isApi29OrLater) {
                    result = DeviceIdResolver.getId(context);
                } else if ((matchesManufacturerOrBrand(decodeString(new char[]{}, ""))
                        || matchesManufacturerOrBrand(decodeString(new char[]{}, ""))
                        || Build.DISPLAY.toUpperCase().contains(decodeString(new char[]{}, ""))) && isApi29OrLater) {
                    // resolveValue is given the singleton's own entryTwo field as the entry to
                    // resolve.
                    ProviderCache providerCache = ProviderCache.getInstance();
                    result = providerCache.resolveValue(context, providerCache.entryTwo);
                } else if (matchesManufacturerOrBrand(decodeString(new char[]{}, "")) && isApi29OrLater) {
                    result = ProviderIdReader.readProviderId(context);
                } else if ((matchesManufacturerOrBrand(decodeString(new char[]{}, ""))
                        || matchesManufacturerOrBrand(decodeString(new char[]{}, ""))
                        || matchesManufacturerOrBrand(decodeString(new char[]{}, ""))
                        || product.toUpperCase().startsWith(decodeString(new char[]{}, ""))
                        || !TextUtils.isEmpty(PackageUtils.invokeStringMethod(decodeString(new char[]{}, ""), "")))
                        && sdkInt >= 21) {
                    // Either of the first two packages selects RemoteIdLookup. The third package
                    // is checked only when both are absent, and if none is installed the default
                    // remains. The package names come from those classes' own decodeString.
                    if (PackageUtils.hasPackage(context, RemoteIdLookup.decodeString(new char[]{}, ""))
                            || PackageUtils.hasPackage(context, RemoteIdLookup.decodeString(new char[]{}, ""))) {
                        result = RemoteIdLookup.fetchId(context);
                    } else if (PackageUtils.hasPackage(context, SignedIdLookup.decodeString(new char[]{}, ""))) {
                        result = SignedIdLookup.fetchSignedId(context);
                    }
                } else if (matchesManufacturerOrBrand(decodeString(new char[]{}, "")) && isApi29OrLater) {
                    result = ComponentIdClient.fetchId(context);
                } else if ((matchesManufacturerOrBrand(decodeString(new char[]{}, ""))
                        || !TextUtils.isEmpty(PackageUtils.invokeStringMethod(decodeString(new char[]{}, ""), "")))
                        && isApi26OrLater) {
                    result = ProviderReader.readProviderValue(context);
                } else if ((matchesManufacturerOrBrand(decodeString(new char[]{}, ""))
                        || matchesManufacturerOrBrand(decodeString(new char[]{}, ""))
                        || matchesManufacturerOrBrand(decodeString(new char[]{}, ""))
                        || matchesManufacturerOrBrand(decodeString(new char[]{}, ""))
                        || !TextUtils.isEmpty(PackageUtils.invokeStringMethod(decodeString(new char[]{}, ""), "")))
                        && sdkInt >= 23) {
                    result = KeyguardReader.readKeyguardValue(context);
                } else if (matchesManufacturerOrBrand(decodeString(new char[]{}, "")) && isApi29OrLater) {
                    result = ReflectiveInfoLoader.loadInfo(context);
                } else if (!TextUtils.isEmpty(PackageUtils.invokeStringMethod(decodeString(new char[]{}, ""), ""))
                        && isApi29OrLater) {
                    result = ServiceIdFetcher.getIdentifier(context);
                } else if ((matchesManufacturerOrBrand(decodeString(new char[]{}, ""))
                        || matchesManufacturerOrBrand(decodeString(new char[]{}, "")))
                        && isApi29OrLater) {
                    result = SecureSettingsReader.readSecureSettingId(context);
                } else if (matchesManufacturerOrBrand(decodeString(new char[]{}, "")) && isApi29OrLater) {
                    result = DeviceIdHelper.getDeviceId(context);
                } else if (matchesManufacturerOrBrand(decodeString(new char[]{}, "")) && isApi29OrLater) {
                    result = DeviceIdFetcher.getIdentifier(context);
                } else {
                    // The lookup result is read once into str and reused for both the emptiness
                    // check and the case-insensitive comparison.
                    String str = PackageUtils.invokeStringMethod(decodeString(new char[]{}, ""), "");
                    if (!TextUtils.isEmpty(str) && str.equalsIgnoreCase(decodeString(new char[]{}, ""))
                            && isApi29OrLater) {
                        result = ServiceIdReader.readServiceId(context);
                    } else if ((!TextUtils.isEmpty(PackageUtils.invokeStringMethod(decodeString(new char[]{}, ""), ""))
                            || matchesManufacturerOrBrand(decodeString(new char[]{}, "")))
                            && sdkInt >= 32) {
                        result = BinderIdProvider.getDeviceId(context);
                    } else if (PackageUtils.invokeStringMethod(decodeString(new char[]{}, ""), "")
                            .contains(decodeString(new char[]{}, ""))
                            && sdkInt >= 23) {
                        result = ServiceInfoReader.queryInfo(context);
                    }
                }
            } else {
                // Used for every device that fails the outer test above.
                result = SecureSettingIdReader.getSecureSettingId(context);
            }

            // TextUtils.isEmpty treats null and an empty string alike, so a reader returning
            // either one is replaced by the decoded default.
            if (TextUtils.isEmpty(result)) {
                cachedRomName = decodeString(new char[]{}, "");
            } else {
                cachedRomName = result;
            }
            // Set last, so the cached value is already in place when the fast path can first see
            // true.
            initialized = true;
        }

        return cachedRomName;
    }

    /**
     * Decodes arr in place using key and returns a new String built from the modified array, so
     * the caller's array is overwritten. Characters above 255 keep their high bits. Characters
     * from 0 to 255 go through a byte pipeline whose output is always 0 to 255. If arr is
     * non-empty, key must be non-empty, because i % n would otherwise divide by zero.
     */
    private static String decodeString(char[] arr, String key) {
        int n = key.length();
        for (int i = 0, size = arr.length; i < size; i++) {
            char c = arr[i];
            // In this branch only the low 8 bits can change. For example, c = 0x0141 with key char
            // 0x20 gives 0x0161.
            if (c > 255) {
                arr[i] = (char) ((c ^ (0xff & key.charAt(i % n))) & 0xffff);
            } else {
                // Rotates the byte right by one: bit 0 moves to bit 7 and the other bits shift
                // down.
                int value = (c << 7 | c >> 1) & 0xff;
                // Adds the position i and then XORs it, both modulo 256. Equal characters at
                // different positions therefore decode differently.
                value = ((value + i & 0xff) ^ i) & 0xff;
                value = (value + 97) & 0xff;
                // The two shifted parts share no bits, so the XOR acts as an OR, making this a
                // second right rotation by one.
                value = ((value << 7 & 0xff) ^ (value >> 1 & 0xff)) & 0xff;
                // Subtracting 159 modulo 256 is the same as adding 97.
                value = (value - 159) & 0xff;
                // Rotates the byte right by three.
                value = ((value << 5 & 0xff) | (value >> 3 & 0xff)) & 0xff;
                // Here the key char is masked with 0xff after the XOR rather than before, so only
                // its low byte affects the output.
                arr[i] = (char) ((value ^ key.charAt(i % n)) & 0xff);
            }
        }
        return new String(arr);
    }

    private static boolean isVendorMatch() {
        return matchesManufacturerOrBrand(decodeString(new char[]{}, ""));
    }

    /**
     * Returns false for a null or empty target. Otherwise it compares case-insensitively, as an
     * exact match rather than a substring, against the manufacturer and brand captured at class
     * load.
     */
    private static boolean matchesManufacturerOrBrand(String target) {
        if (target == null || target.isEmpty()) {
            return false;
        }

        return target.equalsIgnoreCase(manufacturer)
                || target.equalsIgnoreCase(brand);
    }

    private static boolean isVendorMatchB() {
        return matchesManufacturerOrBrand(decodeString(new char[]{}, ""));
    }

    /**
     * Unlike the exact vendor matches, Build.DISPLAY is uppercased in the default locale and
     * searched for a substring. The decoded needle must therefore be uppercase to match.
     */
    private static boolean isDisplayOrVendorMatch() {
        return matchesManufacturerOrBrand(decodeString(new char[]{}, ""))
                || matchesManufacturerOrBrand(decodeString(new char[]{}, ""))
                || Build.DISPLAY.toUpperCase().contains(decodeString(new char[]{}, ""));
    }

    private static boolean isVendorMatchC() {
        return matchesManufacturerOrBrand(decodeString(new char[]{}, ""));
    }

    private static boolean isVendorMatchD() {
        return matchesManufacturerOrBrand(decodeString(new char[]{}, ""));
    }

    private static boolean isVendorMatchE() {
        return matchesManufacturerOrBrand(decodeString(new char[]{}, ""))
                || matchesManufacturerOrBrand(decodeString(new char[]{}, ""));
    }

    private static boolean isVendorMatchF() {
        return (matchesManufacturerOrBrand(decodeString(new char[]{}, "")))
                || (matchesManufacturerOrBrand(decodeString(new char[]{}, "")));
    }

    private static boolean hasVendorOrPropValue() {
        return matchesManufacturerOrBrand(decodeString(new char[]{}, ""))
                || !TextUtils.isEmpty(PackageUtils.invokeStringMethod(decodeString(new char[]{}, ""), ""));
    }

    private static boolean hasPropValue() {
        return !TextUtils.isEmpty(PackageUtils.invokeStringMethod(decodeString(new char[]{}, ""), ""));
    }

    private static boolean hasPropValueAlt() {
        return !TextUtils.isEmpty(PackageUtils.invokeStringMethod(decodeString(new char[]{}, ""), ""));
    }

    private static boolean isVendorMatchG() {
        return matchesManufacturerOrBrand(decodeString(new char[]{}, ""))
                || matchesManufacturerOrBrand(decodeString(new char[]{}, ""))
                || matchesManufacturerOrBrand(decodeString(new char[]{}, ""));
    }

    /**
     * Product is tested by uppercased prefix, so the decoded prefix must be uppercase. The lookup
     * is reached only if all three vendor tests fail.
     */
    private static boolean isProductOrVendorMatch() {
        return matchesManufacturerOrBrand(decodeString(new char[]{}, ""))
                || matchesManufacturerOrBrand(decodeString(new char[]{}, ""))
                || matchesManufacturerOrBrand(decodeString(new char[]{}, ""))
                || product.toUpperCase().startsWith(decodeString(new char[]{}, ""))
                || !TextUtils.isEmpty(PackageUtils.invokeStringMethod(decodeString(new char[]{}, ""), ""));
    }

    private static boolean isVendorOrPropValue() {
        return matchesManufacturerOrBrand(decodeString(new char[]{}, ""))
                || !TextUtils.isEmpty(PackageUtils.invokeStringMethod(decodeString(new char[]{}, ""), ""));
    }

    private static boolean hasPropValueB() {
        return !TextUtils.isEmpty(PackageUtils.invokeStringMethod(decodeString(new char[]{}, ""), ""));
    }

    private static boolean isAnyVendorOrPropValue() {
        return matchesManufacturerOrBrand(decodeString(new char[]{}, ""))
                || matchesManufacturerOrBrand(decodeString(new char[]{}, ""))
                || matchesManufacturerOrBrand(decodeString(new char[]{}, ""))
                || matchesManufacturerOrBrand(decodeString(new char[]{}, ""))
                || !TextUtils.isEmpty(PackageUtils.invokeStringMethod(decodeString(new char[]{}, ""), ""));
    }

    private static boolean isVendorMatchH() {
        return matchesManufacturerOrBrand(decodeString(new char[]{}, ""));
    }

    private static boolean hasPropValueC() {
        return !TextUtils.isEmpty(PackageUtils.invokeStringMethod(decodeString(new char[]{}, ""), ""));
    }

    /**
     * contains is called directly on the value returned by invokeStringMethod.
     */
    private static boolean propContainsVendor() {
        return PackageUtils.invokeStringMethod(decodeString(new char[]{}, ""), "")
                .contains(decodeString(new char[]{}, ""));
    }

    private static boolean hasPropOrVendorMatch() {
        return !TextUtils.isEmpty(PackageUtils.invokeStringMethod(decodeString(new char[]{}, ""), ""))
                || matchesManufacturerOrBrand(decodeString(new char[]{}, ""));
    }

    private static boolean isVendorMatchI() {
        return matchesManufacturerOrBrand(decodeString(new char[]{}, ""));
    }

    /**
     * A null or empty lookup result returns false before equalsIgnoreCase is reached.
     */
    private static boolean propEqualsVendor() {
        String prop = PackageUtils.invokeStringMethod(decodeString(new char[]{}, ""), "");
        return !TextUtils.isEmpty(prop)
                && prop.equalsIgnoreCase(decodeString(new char[]{}, ""));
    }

    private static boolean hasPropValueD() {
        return !TextUtils.isEmpty(PackageUtils.invokeStringMethod(decodeString(new char[]{}, ""), ""));
    }

    private static boolean hasPropValueE() {
        // Despite its name, this tests for a file through PackageUtils.fileExists, the same kind
        // of check that opens the chain, rather than using a string lookup.
        return PackageUtils.fileExists(decodeString(new char[]{}, ""));
    }
}
