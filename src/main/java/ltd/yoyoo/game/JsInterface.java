/*
 * Connects the script layer to Android platform services. Static entry points either answer at
 * once with small JSON strings or forward the call to AppActivity, DeviceHelper, FaceBook,
 * ToponInterface, SentryHelper or the OpenInstall and WeChat SDKs. A lazily created singleton
 * holds the activity passed to setActivity, and the clipboard, package-name and WeChat-pay paths
 * read it, so setActivity must run before them. Helper picks a branch by function name and falls
 * back to "{}". Results that arrive later, such as OpenInstall install data, are handed to native
 * code through Native on the GL thread.
 */
package ltd.yoyoo.game;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.model.AppData;
import com.norrino.sohooholdem.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import ltd.yoyoo.game.library.httpdns.AliHttpDNS;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class JsInterface {
    static String TAG = "cocos2d-x JsInterface";
    /**
     * Shared instance, created on the first getInstance call and reused afterwards.
     */
    static JsInterface mJsInterface;
    /**
     * Activity set by setActivity and null until then; startWXPay returns false while it is null.
     */
    Cocos2dxActivity mCtx;
    /**
     * Value returned by getChannelName; it is fixed here, and the OpenInstall callback's local
     * variable of the same name shadows it rather than changing it.
     */
    static String channelCode = "WeChatPay";
    public static JsInterface getInstance(){
        if (mJsInterface == null)
            mJsInterface = new JsInterface();
        return mJsInterface;
    }
    public void setActivity(Cocos2dxActivity ctx){
        mCtx = ctx;
    }
    /**
     * Dispatches a script call by name, and passes data only to the branches that take an
     * argument. Branches without a return value, unknown names and any caught exception all end at
     * "{}". For example, Helper("LoginFB", null) starts login and yields "{}". A null funcName
     * throws inside the try block and also yields "{}".
     */
    public static String Helper(String funcName, String data)
    {
        try {
            if (funcName.equals("DeviceInfo")) {
                return getDeviceInfo();
            } else if (funcName.equals("InitIap")) {
                InitIap(data);
            } else if (funcName.equals("IapIsIdle")) {
                return IapIsIdle();
            } else if (funcName.equals("IsFBTokenLoaded")){
                return IsFBTokenLoaded();
            } else if (funcName.equals("RefreshFBToken")) {
                return RefreshFBToken();
            } else if (funcName.equals("LoginFB")) {
                LoginFB();
            } else if (funcName.equals("LogoutFB")) {
                LogoutFB();
            } else if (funcName.equals("FBState")) {
                return FBState();
            } else if(funcName.equals("FBAccount")){
                return FBAccount();
            } else if (funcName.equals("FBShare")) {
                FBShare(data);
            } else if (funcName.equals("FBInvite")) {
                FBInvite(data);
            } else if(funcName.equals("StartPurchase")){
                startPurchase(data);
            } else if (funcName.equals("vkLogin")) {
                AppActivity.doVKLogin();
            } else if (funcName.equals("vkWakeupSession")) {
                AppActivity.doVKWakeupSession();
            } else if (funcName.equals("vkInstalled")) {
                boolean vkInstalled = AppActivity.doVKInstalled();
                // The boolean is written as 1 or 0, so an installed VK app gives {"installed" :
                // 1}.
                return "{\"installed\" : " + (vkInstalled ? 1 : 0) + "}";
            } else if (funcName.equals("fbInstalled")) {
                boolean fbInstalled = AppActivity.doFBInstalled();
                return "{\"installed\" : " + (fbInstalled ? 1 : 0) + "}";
            } else if (funcName.equals("isGoogleIAPSupported")) {
                // Concatenating the false literal makes this branch always produce {"supported" :
                // false}.
                return "{\"supported\" : " + false + "}";
            } else if (funcName.equals("aliHttpDNS_getIpByHostAsync")) {
                return AliHttpDNS.getIpByHostAsync(data);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return "{}";
    }
    /**
     * Indexes 0, 1 and 2 of LanguageAndCountry become locale, country and languageCode, so that
     * array needs at least three entries. If a put throws JSONException, the fields added before
     * it are still returned.
     */
    public static String getDeviceInfo(){
        String identifier = DeviceHelper.ContructDeviceID();

        JSONObject deviceInfo = new JSONObject();
        try {
            deviceInfo.put("identifier",identifier);
            deviceInfo.put("platform","Android,3");
            deviceInfo.put("devver", DeviceHelper.DevVer());
            String[] locale = DeviceHelper.LanguageAndCountry();
            deviceInfo.put("locale",locale[0]);
            deviceInfo.put("country",locale[1]);
            deviceInfo.put("languageCode",locale[2]);
            deviceInfo.put("name", DeviceHelper.Name());
            deviceInfo.put("androidDevice", Build.DEVICE);
            deviceInfo.put("androidId", Build.ID);
            deviceInfo.put("androidBoard", Build.BOARD);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceInfo.toString();
    }
    public static String getPackageName(){
        // Requires setActivity to have been called first, since mCtx is dereferenced directly.
        return JsInterface.getInstance().mCtx.getPackageName();
    }

    public static String getChannelName(){
        return channelCode;
    }

    public static boolean IsAdReady(){
        return false;
    }
    public static void LoadAd(){
    }
    public static boolean ShowAd(){
        return false;
    }
    public static void trackEvent(String eventName, String eventValue){
    }

    public static void trackEventCommon(String jsonData){
    }

    public static void trackEventPurchase(String orderNo, String jsonData){
    }

    public static void appsFlyerTraceEvent(String jsonData, String eventValue){
    }

    public static String GetFireBaseToken(){
        return "";
    }
    public static void InitIap(String productList){

    }
    /**
     * Reports {"Idle":true} on every call, with no other state consulted.
     */
    public static String IapIsIdle(){
        JSONObject res = new JSONObject();
        try {
            res.put("Idle",true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res.toString();
    }
    /**
     * This and the following FaceBook query helpers each wrap one FaceBook result in a one-key
     * JSON object.
     */
    public static String IsFBTokenLoaded(){
        JSONObject res = new JSONObject();
        try {
            res.put("loaded",FaceBook.getInstance().isAccessTokenLoaded());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res.toString();
    }
    public static String RefreshFBToken(){
        JSONObject res = new JSONObject();
        try {
            res.put("refresh",FaceBook.getInstance().refreshAccessToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res.toString();
    }
    public static void LoginFB() {
        FaceBook.getInstance().login();
    }
    public static void LogoutFB(){
        FaceBook.getInstance().logout();
    }
    public static String FBState(){
        JSONObject res = new JSONObject();
        try {
            res.put("state",FaceBook.getInstance().currentState());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res.toString();
    }
    public static String FBAccount(){
        JSONObject res = new JSONObject();
        try {
            // Reads index 0 as uid, 1 as token and 2 as name. A shorter array throws an index
            // exception that this catch does not handle, so only Helper's catch turns it into
            // "{}".
            String[] accInfo = FaceBook.getInstance().getUserInfo();
            res.put("fbUid",accInfo[0]);
            res.put("fbToken",accInfo[1]);
            res.put("fbName",accInfo[2]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res.toString();
    }
    /**
     * Missing quote or url keys default to empty strings. Malformed JSON is caught and printed,
     * and share is then never called.
     */
    public static void FBShare(String shareInfo){
        try {
            JSONObject jsShareInfo = new JSONObject(shareInfo);
            String quote = "";
            String url = "";
            if (jsShareInfo.has("quote"))
                quote = jsShareInfo.getString("quote");
            if (jsShareInfo.has("url"))
                url = jsShareInfo.getString("url");
            FaceBook.getInstance().share(quote,url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as FBShare: each of msg, title and type falls back to an empty string, and a
     * parse failure skips invite.
     */
    public static void FBInvite(String inviteInfo){
        try{
            JSONObject jsInviteInfo = new JSONObject(inviteInfo);
            String msg = "";
            String title = "";
            String type = "";
            if (jsInviteInfo.has("msg"))
                msg = jsInviteInfo.getString("msg");
            if (jsInviteInfo.has("title"))
                title = jsInviteInfo.getString("title");
            if (jsInviteInfo.has("type"))
                type = jsInviteInfo.getString("type");
            FaceBook.getInstance().invite(msg,title,type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startPurchase(final String productID) {
    }

    public static boolean requestLocalPriceInformation(final String productID) {
        return false;
    }

    /**
     * Posts the clipboard write to the UI thread through mCtx; ftext is final so the Runnable can
     * capture it. The catch covers only the posting, because run executes later on the UI thread.
     */
    public void doCopyText(final String ftext) {
        try {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    ClipboardManager clipboard = (ClipboardManager) Cocos2dxActivity.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Copied Text", ftext);
                    clipboard.setPrimaryClip(clip);
                }
            };
            mCtx.runOnUiThread(runnable);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Static wrapper so callers without the instance can reach doCopyText through the singleton.
     */
    public static void copyText(String text){
        JsInterface.getInstance().doCopyText(text);
    }

    public static void DoVibrate() {
        DeviceHelper.DoVibrate();
    }
    public static boolean OpenAppSetting(){
        return DeviceHelper.OpenAppSetting();
    }

    public static boolean IsNotificationEnabled() {
        return DeviceHelper.IsNotificationEnabled();
    }
    public static void FinishGame() {
        AppActivity.FinishGame();
    }
    public static String GetVerName(){
        return DeviceHelper.GetPackageVerName();
    }
    public static boolean IsNotchSupport(){
        return DeviceHelper.IsNotchSupport();
    }
    public static float[] NotchSize(){
        return DeviceHelper.NotchSize();
    }
    public static void OpenUrl(String url) {
        // A null or empty url is ignored before it reaches Cocos2dxHelper.openURL.
        if (null == url || url.length() == 0)
        {
            return;
        }

        Cocos2dxHelper.openURL(url);
    }

    public static boolean IsNetWorkReachable(){
        return DeviceHelper.isNetworkAvailable();
    }

    public static boolean initWXSDK(String appid, String universalLink){
        return AppActivity.initWXSDKFromNative(appid, universalLink);
    }

    public static boolean isWXInstalled(){
        return AppActivity.isWXInstalled();
    }
    public static boolean startWXLogin(String state){
        return AppActivity.startWXLogin(state);
    }

    /**
     * Reports true whatever happens inside AppActivity.shareWXImage; shareWXWebPage below does the
     * same.
     */
    public static boolean shareWXImage(String this_class, String url, int sendToSession){
        AppActivity.shareWXImage(this_class, url, sendToSession);
        return true;
    }

    public static boolean shareWXWebPage(String url, String title, String description, String imgPath, int sendToSession){
        AppActivity.shareWXWebPage(url, title, description, imgPath, sendToSession);
        return true;
    }

    /**
     * Creates the WeChat API from the stored activity. Only when WeChat is installed does it
     * register appId, store it in WXPayEntryActivity.appid, copy every argument into a PayReq and
     * return the result of sendReq. With no activity or no WeChat app, it returns false without
     * sending.
     */
    public static boolean startWXPay(String appId, String partnerId, String prepayId, String nonceStr, String timeStamp, String packageValue, String sign, String extData){
        Log.i("cocos", "startWXPay");
        if (JsInterface.getInstance().mCtx != null) {
            IWXAPI wxApi = WXAPIFactory.createWXAPI(JsInterface.getInstance().mCtx, appId, true);
            if (wxApi.isWXAppInstalled()) {
                wxApi.registerApp(appId);

                WXPayEntryActivity.appid = appId;
                PayReq payReq = new PayReq();
                payReq.appId = appId;
                payReq.partnerId = partnerId;
                payReq.nonceStr = nonceStr;
                payReq.prepayId = prepayId;
                payReq.packageValue = packageValue;
                payReq.sign = sign;
                payReq.timeStamp = timeStamp;
                payReq.extData = extData;
                return wxApi.sendReq(payReq);
            }
        }
        return false;
    }

    public static boolean isLoginAppInstalled(String loginType) {
        Log.d("cocos", "isLoginAppInstalled " + loginType);
        // Only the case-sensitive type "Line" is recognised; any other value, including null,
        // gives false.
        if (loginType != null && loginType.equals("Line")) {
            return AppActivity.isLineAppInstalled;
        }
        return false;
    }

    /**
     * Line channel id stored by initLoginSDK and read by startLoginAppLogin; it stays empty until
     * an init call succeeds.
     */
    private static String _lineChannelId = "";

    public static boolean initLoginSDK(String loginType, String extra1, String extra2) {
        Log.d("cocos", "initLoginSDK " + loginType + " " + extra1);
        // Accepts only "Line" with a non-empty extra1, e.g. ("Line", "123", x) stores "123" and
        // returns true, while ("Line", "", x) returns false and keeps the old id.
        if (loginType != null && loginType.equals("Line") && extra1 != null && extra1.length() > 0)
        {
            _lineChannelId = extra1;
            return true;
        }
        return false;
    }

    public static boolean startLoginAppLogin(String loginType) {
        Log.d("cocos", "startLoginAppLogin " + loginType);
        if (loginType != null && loginType.equals("Line"))
        {
            // Passes whatever id is stored, which is still empty if initLoginSDK never succeeded.
            AppActivity.startLineLogin(_lineChannelId);
            return true;
        }

        return false;
    }

    /**
     * Runs the OpenInstall query on AppActivity's main-thread handler; if that handler is null,
     * nothing is queued and no report ever reaches native code. The timeout is given in seconds,
     * so 5 becomes 5000 ms.
     */
    public static void getOpenInstallParam(final int timeout) {
        RunnableHandler handler = AppActivity.mainThreadHandler;
        if (handler != null) {
            handler.PostRunnable(new Runnable() {
                @Override
                public void run() {
                    // OpenInstall 用于获取邀请数据和渠道数据
                    Log.i("cocos", "openInstall getInstall");
                    OpenInstall.getInstall(new AppInstallAdapter() {
                        @Override
                        public void onInstall(AppData appData) {
                            // A null result produces no report at all.
                            if (appData != null) {
                                final String channelCode = appData.getChannel();
                                final String bindData = appData.getData();
                                Log.d("cocos", "OpenInstall : installData = " + appData.toString());
                                // Native is called on the GL thread, the same thread MsgHandler
                                // uses for its native callbacks.
                                AppActivity.runOnGLThreadHelper(new Runnable() {
                                    @Override
                                    public void run() {
                                        Native.reportOpenInstallParam(channelCode, bindData);
                                    }
                                });
                            }
                        }
                    }, timeout * 1000);
                }
            });
        }
    }

    public static void openInstallReportRegister() {
        Log.d("cocos", "OpenInstall >>> openInstallReportRegister");
        OpenInstall.reportRegister();
    }

    /**
     * Reads effectPoint, effectValue and effectDic from the JSON. effectValue is fetched as a
     * string and parsed, so 12 or "12" gives 12, while "1.5" or "abc" leaves 0. Every effectDic
     * value is converted to its string form. Malformed JSON is reported on stderr, and
     * reportEffectPoint is then not called.
     */
    public static void trackOpenInstallEvent(String jsonStr) {
        Log.d("cocos", "OpenInstall >>> trackOpenInstallEvent jsonStr=" + jsonStr);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String pointId = jsonObject.optString("effectPoint", "");
            long pointValue = 0;
            try {
                pointValue = Long.parseLong(jsonObject.optString("effectValue", "0"));
            } catch (NumberFormatException e) {}
            Map<String, String> extraMap = new HashMap<>();
            JSONObject effectDic = jsonObject.optJSONObject("effectDic");
            if (effectDic != null) {
                Iterator<String> iterator = effectDic.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = effectDic.optString(key, "");
                    extraMap.put(key, value);
                }
            }
            Log.d("cocos", "OpenInstall >>> extraMap=" + extraMap.toString() + "   pointId=" + pointId + "   pointValue=" + pointValue);
            OpenInstall.reportEffectPoint(pointId, pointValue, extraMap);
        } catch (Exception e) {
            System.err.println("trackOpenInstallEvent error: " + e.getMessage());
        }
    }

    public static void toponInitSDK(String appID, String appKey, String regionType, String customRequestUrl){
        ToponInterface.initSDK(appID, appKey, regionType, customRequestUrl);
    }
    public static void toponLoad(String placementID){
        ToponInterface.loadPlacement(placementID);
    }
    public static boolean toponIsAdReady(){
        return ToponInterface.isADReady();
    }
    public static boolean toponShowAd(){
        return ToponInterface.showAD();
    }

    public static void startAliPay(String orderString, String scheme, int checkAliPayInstalled){
        // Any non-zero flag means true.
        AppActivity.startAliPay(orderString, scheme, checkAliPayInstalled != 0);
    }

    public static void sentryInit(String dsn){
        SentryHelper.initialize(dsn, false);
    }
    public static void sentrySetUser(String userInfo){
        SentryHelper.setUser(userInfo);
    }
    public static void sentryEvent(String message, String level, int msgType){
        // Arguments are reordered: SentryHelper.reportEvent takes msgType first and message last.
        SentryHelper.reportEvent(msgType, level, message);
    }
    public static void faceVerify(String params){
        TencentFaceVerify.startVerify(params);
    }
}
