/*
 * Detects a display notch by probing vendor-specific classes through reflection, so the code runs
 * on any device and falls back to "no notch" when those classes are absent. HasNotchInScreen tries
 * two probes in turn and stops at the first positive one. NotchSize asks only the first probe's
 * class for dimensions and gets {0, 0} when that class or method is missing.
 */
package ltd.yoyoo.game;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Method;

public class DeviceScreenHelper {
    static String TAG = "DeviceScreenHelper";

    public static boolean HasNotchInScreen(Context context) {
        // Short-circuit OR: the _ViVo probe runs only when the _HuaWei probe returns false.
        return hasNotchInScreen_HuaWei(context) || hasNotchInScreen_ViVo(context);
    }

    public static int[] NotchSize(Context context) {
        return getNotchSize_HuaWei(context);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    //
    //
    //////////////////huawei//////////////////////////////////////
    // 判断是否开启了刘海屏
    public static int isNotchSwitchOpen_HuaWei(Context context) {
        // Reads the secure setting "display_notch_status", defaulting to 0 when absent;
        // hasNotchInScreen_HuaWei treats 0 as the notch in use and any other value as no notch.
        return Settings.Secure.getInt(context.getContentResolver(), "display_notch_status", 0);
    }

    public static boolean hasNotchInScreen_HuaWei(Context context) {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The target is a static method, so the receiver passed to invoke is ignored; the
            // boxed result is unboxed to boolean.
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "hasNotchInScreen ClassNotFoundException");
            return false;
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "hasNotchInScreen NoSuchMethodException");
            return false;
        } catch (Exception e) {
            Log.e(TAG, "hasNotchInScreen Exception");
            return false;
        } catch (Throwable e) {
            // Catching Throwable as well means errors from class loading or linking also give
            // false instead of propagating.
            return false;
        }
        if (ret)
        {
            // A notch reported by the class still counts only when the setting reads 0; a stored
            // 1, for example, turns the result false.
            ret = isNotchSwitchOpen_HuaWei(context) == 0;
        }
        return ret;
    }

    public static int[] getNotchSize_HuaWei(Context context) {
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            // On any failure ret keeps its {0, 0} default.
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Log.e(TAG, "getNotchSize Exception");
        } finally {
            // Returning from finally also discards any Throwable thrown in the try, so the method
            // returns ret instead of throwing.
            return ret;
        }
    }
//////////////////////////////////////////////////////////////////////////////////////////////////////////////

    //////////////////vivo//////////////////////////////////////
    //判断vivo是否有凹槽
    public static boolean hasNotchInScreen_ViVo(Context context) {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class FtFeature = classLoader.loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", new Class[]{int.class});
            // Passes the int constant 0x00000020 to isFeatureSupport; any failure leaves ret
            // false, and the return in finally suppresses exceptions.
            ret = (boolean) get.invoke(FtFeature, new Object[]{new Integer(0x00000020)});
        } catch (ClassNotFoundException e) {
            Log.e("Notch", "hasNotchAtVivo ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("Notch", "hasNotchAtVivo NoSuchMethodException");
        } catch (Exception e) {
            Log.e("Notch", "hasNotchAtVivo Exception");
        } finally {
            return ret;
        }
    }
//////////////////////////////////////////////////////////////////////////////////////////////////////////////
}
