/*
 * Collects device, locale, network, permission, identity and app information for the game as
 * static calls, many of which read from the Activity stored by setActivityContent, so that call
 * must come first. The device-ID path runs from ContructDeviceID through TryGetVKUUID and
 * GetPesudoUniqueID, hashes the joined string with Native.MD5 or ToSHA, and caches the prefixed
 * result in _deviceId. VK_UUID is cached the same way after its first lookup. Notch queries are
 * passed on to DeviceScreenHelper.
 */
package ltd.yoyoo.game;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import java.security.MessageDigest;
import java.util.Locale;

public class DeviceHelper {
    static String TAG = "cocos DeviceHelper";
    /**
     * Cache for TryGetVKUUID: null means not yet looked up, while an empty string means the lookup
     * gave nothing and is kept rather than retried.
     */
    static String VK_UUID;
    /**
     * Cached result of ContructDeviceID, where the empty string means not computed yet; every
     * computed ID starts with "android-mid-", so the cache is filled after the first call.
     */
    static String _deviceId = "";
    /**
     * Methods that dereference it without a null check throw NullPointerException if
     * setActivityContent has not run; DoVibrate, OpenAppSetting and GetPackageVerName check for
     * null instead.
     */
    static Activity activityContent;//activity，必须要有

    /**
     * 设置init中拿到的activity
     *
     * @param activity
     */
    public static void setActivityContent(Activity activity) {
        activityContent = activity;
    }

    public static String TryGetVKUUID()
    {
        if(VK_UUID == null)
        {
            // Replacing null with "" below lets callers such as Name call length() on the result,
            // and an empty result is cached too, so Native is not asked again.
            VK_UUID = Native.GetVulkanDeviceUUID();
            if(VK_UUID == null)
                VK_UUID = "";
        }

        return VK_UUID;
    }

    /**
     * 获取设备版本号
     *
     * @return 设备版本号
     */
    public static String DevVer() {
        return Build.VERSION.RELEASE;
    }

    public static String[] LanguageAndCountry() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 the configuration holds a locale list and the first entry is the primary
            // one; older releases expose a single locale field.
            locale = activityContent.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = activityContent.getResources().getConfiguration().locale;
        }

        String country = locale.getCountry();

        Log.i(TAG, "Current local: " + locale);
        Log.i(TAG, "Current country: " + country);
        Log.i(TAG, "Current language: " + locale.getLanguage());
        // Order is language, country, language; for example an en-US locale yields {"en", "US",
        // "en"}.
        return new String[]{locale.getLanguage(), country, locale.getLanguage()};
    }

    //判断是否有网络的方法
    public static boolean isNetworkAvailable() {
        ConnectivityManager mgr = (ConnectivityManager) activityContent.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mgr == null) {
            return false;
        }
        // Any network reported as CONNECTED counts, whatever its type.
        NetworkInfo[] info = mgr.getAllNetworkInfo();
        if (info != null && info.length > 0) {
            for (int i = 0; i < info.length; i++) {
                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }
    public static String Name() {
        String ret = Build.MODEL;
        // If anything in this block throws, ret keeps its last assigned value, at minimum
        // Build.MODEL.
        try {
            // Example: DISPLAY "D1", MODEL "M", PRODUCT "P" and an empty VK UUID give
            // "D1_M_P_vl0"; only the UUID's length goes into the name, not its value.
            ret = Build.DISPLAY + "_" + ret + "_" + Build.PRODUCT + "_vl" + TryGetVKUUID().length();
            String serial = Build.SERIAL;
            // The serial is appended only when set and not the "unknown" placeholder, so on
            // devices that hide it the name keeps four parts.
            if (serial != null && serial.length() > 0 && !serial.equals("unknown")) {
                ret += "_" + serial;
            }
        } catch (Exception e) {
        }

        Log.i(TAG, "DeviceName -> " + ret + " " + ret.length());
        return ret;
    }

    public static void requestPhoneStatePermission(int requestCode) {
        // Android 6.0+ 才需要主动动态申请
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The grant result goes to the activity's onRequestPermissionsResult with this
            // requestCode; below API 23 the permission is granted at install and nothing is
            // requested.
            activityContent.requestPermissions(
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    requestCode
            );
        }
    }

    public static String getIMEI() {
        TelephonyManager tm = (TelephonyManager) activityContent.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = "";

        // 1. 先检查基础权限（Android 6.0+ 需动态申请）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activityContent.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "未获取READ_PHONE_STATE权限，无法获取IMEI");
                // Returns "" without touching TelephonyManager when the permission is missing.
                return imei;
            }
        }

        // Any exception from the telephony calls is logged and swallowed, so the method returns
        // imei as it stood, normally "", instead of throwing.
        try {
            // 2. 区分版本获取IMEI（API26+用getImei()，低版本用getDeviceId()）
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Android 10+（API29+）：该API已被系统限制
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) { // Android 10（API29）以下可正常获取
                    imei = tm.getImei();
                } else {
                    Log.e(TAG, "Android 10+ 不允许普通应用获取IMEI");
                }
            } else {
                // Android 8.0（API26）以下用旧API
                //noinspection deprecation
                imei = tm.getDeviceId();
            }
        } catch (SecurityException e) {
            Log.e(TAG, "获取IMEI失败：权限不足或系统限制", e);
        } catch (Exception e) {
            Log.e(TAG, "获取IMEI失败：设备无SIM卡/非移动设备", e);
        }

        return imei;
    }


    public static String getSerial()
    {
        String serial = "";
        try
        {
            serial = Build.SERIAL;
            // SDK_INT > O_MR1 means API 28 or later, where Build.getSerial() exists; it throws
            // SecurityException without the phone-state permission, and the empty catch then
            // leaves serial as it was.
            if((serial == null || serial.isEmpty() || serial.equals("unknown")) && Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1)
                serial = Build.getSerial();
        }
        catch (Exception e)
        {

        }

        // Null and the "unknown" placeholder become "", so callers see either a real serial or an
        // empty string; an empty serial passes through unchanged.
        if(serial == null || serial.equals("unknown"))
            serial = "";
        return serial;
    }

    public static String ContructDeviceID()
    {
        if(_deviceId.length() > 0)
            return _deviceId;

        String vkuuid = TryGetVKUUID();
        if(vkuuid == null)
            vkuuid  ="";

        Log.i(TAG, "VK UUID: " + vkuuid);
        // The Build.getSerial() fallback is tried only when the VK UUID is empty; Build.SERIAL is
        // used either way.
        String mixDeviceId = GetPesudoUniqueID(vkuuid.isEmpty()); //pesudo unique ID
        Log.i(TAG, "MixDeviceId: " + mixDeviceId);
        String finalDeviceId = vkuuid+mixDeviceId; //VK UUID + MixDeviceId
        // Native.MD5 is tried first and ToSHA only when it gives ""; for example a 40-character
        // SHA-1 hex digest plus the 12-character prefix gives a 52-character ID.
        String MD5 = Native.MD5(finalDeviceId);
        if(MD5.isEmpty())
            MD5 = ToSHA(finalDeviceId);
        String digestId = "android-mid-" + (MD5.isEmpty() ? Native.MD5(finalDeviceId) : MD5);

        Log.i(TAG, "Final Device ID: " + finalDeviceId);
        Log.i(TAG, "Final Digest ID: " + digestId);
        // Once stored, later calls return this value at once, so the ID stays fixed for the
        // process even if its inputs change.
        _deviceId = digestId;

        return digestId;
    }

    static String byteToHexStr(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Each byte is masked with 0xFF to read it as unsigned and padded to two hex digits,
            // e.g. 0x0A becomes "0a" and -1 becomes "ff", so the output is twice the byte count.
            if (Integer.toHexString(0xFF & bytes[i]).length() == 1) {
                sb.append("0").append(Integer.toHexString(0xFF & bytes[i]));
            } else {
                sb.append(Integer.toHexString(0xFF & bytes[i]));
            }
        }
        return sb.toString();
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the UTF-8 bytes, or "" if hashing fails; a
     * null plainText throws inside the try and also yields "".
     */
    public static String ToMd5(String plainText) {
        String result = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(plainText.getBytes("UTF-8"));
            byte[] digest = md.digest();
            result = byteToHexStr(digest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same steps as ToMd5 but with SHA-1, giving 40 hex characters, or "" on failure.
     */
    public static String ToSHA(String plainText) {
        String result = "";
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(plainText.getBytes("UTF-8"));
            byte[] digest = md.digest();
            result = byteToHexStr(digest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds the raw, unhashed identifier that ContructDeviceID appends to the VK UUID before
     * hashing.
     */
    public static String GetPesudoUniqueID(boolean needSerial) {
        String AndroidID = "";

        try {
            // Each source has its own try, so one failing lookup leaves only its part empty.
            AndroidID = Settings.System.getString(activityContent.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {

        }

        if (AndroidID == null) {
            AndroidID = "";
        }

        String SN = "";
        try {
            SN = Build.SERIAL;
        } catch (Exception e) {

        }

        try {
            if (needSerial) {
                if ((SN == null || SN.isEmpty() || SN.equals("unknown")) && Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                    SN = Build.getSerial();
                }
            }
        } catch (Exception e) {

        }

        String longId = "";

        try {
            // Field order matters because the string is hashed: changing the order or the set of
            // fields changes every device ID derived from it; a null Build field would be appended
            // as the text "null".
            longId = AndroidID + (SN == null || SN.equals("unknown") ? "" : SN) +
                    Build.BOARD + Build.BRAND + Build.CPU_ABI + Build.DEVICE + Build.DISPLAY + Build.HOST + Build.ID + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return longId;
    }

    /**
     * 设备震动
     */
    public static void DoVibrate() {
        //vb:震动服务
        if (activityContent == null){
            return;
        }
        Vibrator vb = (Vibrator) activityContent.getSystemService(Context.VIBRATOR_SERVICE);
        if (vb.hasVibrator()) {
            // Vibrates for 500 milliseconds; devices without a vibrator are skipped silently.
            vb.vibrate(500);
        }
    }

    /**
     * 打开应用详情设置页
     */
    public static boolean OpenAppSetting() {
        if (activityContent == null){
            return false;
        }
        Intent intent = new Intent();
        // NEW_TASK lets the settings screen start in its own task, and the "package:<name>" URI
        // selects this app's details page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activityContent.getPackageName(), null);
        intent.setData(uri);
        activityContent.startActivity(intent);
        // True only means the intent was sent; whether the settings screen opened is not checked.
        return true;
    }

    /**
     * 判断是否有刘海屏
     */
    public static boolean IsNotchSupport() {
        return DeviceScreenHelper.HasNotchInScreen(activityContent);
    }

    /**
     * 获取刘海屏尺寸，没有刘海时为 0
     */
    public static float[] NotchSize()
    {
        // Sizes stay {0, 0} when no notch is reported; otherwise the two ints from
        // DeviceScreenHelper.NotchSize are copied as floats, and those may still be 0 if that
        // lookup failed.
        float[] hh = { 0, 0 };
        if (IsNotchSupport()) {
            int[] rect = DeviceScreenHelper.NotchSize(activityContent);
            hh[0] = rect[0];
            hh[1] = rect[1];
        }
        return hh;
    }

    public static boolean IsNotificationEnabled(){
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(activityContent);
        // areNotificationsEnabled is queried twice, once for the log and once for the return
        // value.
        Log.i(TAG, "isNotificationEnabled: " + notificationManagerCompat.areNotificationsEnabled());

        return notificationManagerCompat.areNotificationsEnabled();
    }

    /**
     * 获取包的版本名
     */
    public static String GetPackageVerName(){
        if(activityContent != null){
            try {
                PackageInfo packageInfo = activityContent.getPackageManager().getPackageInfo(activityContent.getPackageName(), 0);
                return packageInfo.versionName;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Fallback when no activity is set or the package lookup throws.
        return "0.0.0";
    }

    //获取 Android ID
    public static String getAndroidID() {
        // Returned and logged as-is, with no null check.
        String m_szAndroidID = android.provider.Settings.Secure.getString(activityContent.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        Log.i(TAG, "getAndroidID >>> m_szAndroidID=" + m_szAndroidID);
        return m_szAndroidID;
    }

    //计算总内存
    public static String getTotalMem() {
        String total = "0";
        try {
            ActivityManager am = (ActivityManager) activityContent.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo m_info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(m_info);
            // totalMem is in bytes, e.g. "3900000000" for about 3.9 GB; "0" is returned if the
            // service lookup fails.
            total = String.valueOf(m_info.totalMem);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "getTotalMem >>> total=" + total);
        return total;
    }
}
