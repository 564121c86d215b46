// Stand-in for the game's native library behind ltd.yoyoo.game.Native (its methods stay native):
// a Robolectric shadow that gives them bodies. It does the real work where there is one, and logs
// each report that it receives, with its arguments, in place of the script side.
package ltd.yoyoo.host;

import android.util.Log;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Arrays;

import ltd.yoyoo.game.Native;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Native.class)
public class ShadowNative {
    private static final String TAG = "Native";

    private static void report(String name, Object... args) {
        Log.i(TAG, name + " " + Arrays.deepToString(args));
    }

    @Implementation
    protected static byte[] readFileData(String path) {
        try {
            return Files.readAllBytes(Paths.get(path));
        } catch (Exception e) {
            return null;
        }
    }

    @Implementation
    protected static String MD5(String jsonData) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(jsonData.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    /** No Vulkan device here. */
    @Implementation
    protected static String GetVulkanDeviceUUID() {
        return "";
    }

    @Implementation
    protected static void reportToponEvent(int eventType, int errorCode) {
        report("reportToponEvent", eventType, errorCode);
    }

    @Implementation
    protected static void IapPurchaseComplete(int status, String orderNum, String productId, String token, String googleOrderId) {
        report("IapPurchaseComplete", status, orderNum, productId, token, googleOrderId);
    }

    @Implementation
    protected static void IapPurchaseSaved(String purchaseJson) {
        report("IapPurchaseSaved", purchaseJson);
    }

    @Implementation
    protected static void FBLoginComplete(int status) {
        report("FBLoginComplete", status);
    }

    @Implementation
    protected static void FBInviteComplete(String reqID, String inviteType, String[] recipients) {
        report("FBInviteComplete", reqID, inviteType, recipients);
    }

    @Implementation
    protected static void VKLoginCompleted(int state, String accessToken, String errorVK) {
        report("VKLoginCompleted", state, accessToken, errorVK);
    }

    @Implementation
    protected static void reportWXLogined(int errCode, String openId, String token) {
        report("reportWXLogined", errCode, openId, token);
    }

    @Implementation
    protected static void reportLoginAppLogined(int errCode, String userId, String nickname, String accessToken, String openId, String unionId, String refreshToken) {
        report("reportLoginAppLogined", errCode, userId, nickname, accessToken, openId, unionId, refreshToken);
    }

    @Implementation
    protected static void reportWXPayResp(int errCode, String prepayId, String timeStamp, String extra) {
        report("reportWXPayResp", errCode, prepayId, timeStamp, extra);
    }

    @Implementation
    protected static void localPriceInfoBack(int status, String localizedPrice) {
        report("localPriceInfoBack", status, localizedPrice);
    }

    @Implementation
    protected static void reportAliPayResult(String resultStatus, String result, String memo) {
        report("reportAliPayResult", resultStatus, result, memo);
    }

    @Implementation
    protected static void reportOpenInstallParam(String channelCode, String bindData) {
        report("reportOpenInstallParam", channelCode, bindData);
    }

    @Implementation
    protected static void reportCommonListener(String jsonData) {
        report("reportCommonListener", jsonData);
    }
}
