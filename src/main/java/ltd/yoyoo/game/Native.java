/*
 * Declares JNI entry points implemented in native code. Most are callbacks that Java uses to
 * report SDK results to the game, such as purchases, logins, payments, ad events and OpenInstall
 * data. A few are queries that return data: file bytes, an MD5 string, a device id and a public
 * key. Nothing here loads a library, so the library that provides these symbols must be loaded
 * before the first call, or the JVM throws UnsatisfiedLinkError.
 */
package ltd.yoyoo.game;

import android.content.Context;

public class Native {

    public static native void init(Context context, String lang);

    public static native void reportADMobEvent(int eventType);

    public static native void reportIronSourceEvent(int eventType, int errorCode);

    public static native void reportToponEvent(int eventType, int errorCode);

    /**
     * Receives the status and the four dataMap strings forwarded by MsgHandler code 1.
     */
    public static native void IapPurchaseComplete(int status, String orderNum, String productId, String token, String googleOrderId);

    public static native void IapPurchaseSaved(String purchaseJson);

    public static native byte[] readFileData(String path);

    public static native void FBLoginComplete(int status);

    public static native void FBInviteComplete(String reqID, String inviteType, String[] recipients);

    public static native void VKLoginCompleted(int state, String accessToken, String errorVK);

    public static native void reportWXLogined(int errCode,String openId,String token);

    public static native void reportLoginAppLogined(int errCode, String userId, String nickname, String accessToken, String openId, String unionId, String refreshToken);

    public static native void reportWXPayResp(int errCode,String prepayId,String timeStamp,String extra);

    public static native void localPriceInfoBack(int status, String localizedPrice);

    public static native void reportAliPayResult(String resultStatus, String result, String memo);

    /**
     * Called on the GL thread from JsInterface.getOpenInstallParam with the channel and the bound
     * data.
     */
    public static native void reportOpenInstallParam(String channelCode, String bindData);

    /**
     * Receives only the str of a code 9 MsgData.
     */
    public static native void reportCommonListener(String jsonData);

    public static native String MD5(String jsonData);

    public static native void GoogleAdOp(int op);

    public static native String GetVulkanDeviceUUID();

    public static native String GetGoogleAppPublicKey();
}
