/*
 * Hosts the game and connects its script side to the login, sharing, payment and analytics SDKs.
 * onCreate sets up the handlers and initialises each SDK in turn. The static methods act on
 * whichever activity Cocos2dxActivity.getContext returns. Answers come back on SDK threads or
 * through onActivityResult, and each is posted to the GL thread through runOnGLThreadHelper before
 * it reaches Native. The static wxApi is shared with WXEntryActivity.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.facebook.FacebookSdk;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.norrino.sohooholdem.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

import java.util.Map;

import ltd.yoyoo.game.DeviceHelper;
import ltd.yoyoo.game.FaceBook;
import ltd.yoyoo.game.JsInterface;
import ltd.yoyoo.game.MsgHandler;
import ltd.yoyoo.game.Native;
import ltd.yoyoo.game.R;
import ltd.yoyoo.game.RunnableHandler;
import ltd.yoyoo.game.SentryHelper;
import ltd.yoyoo.game.TencentFaceVerify;
import ltd.yoyoo.game.ToponInterface;
import ltd.yoyoo.game.YiDunHelper;
import ltd.yoyoo.game.library.httpdns.AliHttpDNS;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * The game screen. It sets up every bridge that the script side calls, and hands the SDKs'
 * answers back through Native on the GL thread.
 */
public class AppActivity extends Cocos2dxActivity {
    static String TAG = "cocos AppActivity";
    /**
     * Matched in onActivityResult to pick out the LINE login answer from other results.
     */
    static final int REQUEST_CODE_LINE_LOGIN = 1001;
    /**
     * The four package names are only checked for being installed, through isPackageInstalled.
     */
    static final String LINE_PACKAGE = "jp.naver.line.android";
    static final String VK_PACKAGE = "com.vkontakte.android";
    static final String FB_PACKAGE = "com.facebook.katana";
    static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    /** Null while no AppActivity is running. */
    public static RunnableHandler mainThreadHandler = null;
    /**
     * Computed once per onCreate, so an install made after launch shows up only on the next
     * onCreate.
     */
    public static boolean isLineAppInstalled = false;
    /**
     * Starts null, so FinishGame needs onCreate to have run first.
     */
    private static MsgHandler msgHandler = null;
    /**
     * Null until initWXSDKFromNative; every WeChat method below returns false while it is null.
     */
    private static IWXAPI wxApi = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate " + getIntent().getData());
        // Bound to the main looper and replaced on every onCreate.
        mainThreadHandler = new RunnableHandler(getMainLooper());
        // Holds this activity; a later onCreate replaces it.
        msgHandler = new MsgHandler(this);

        // These bridges get the activity itself, not the application context.
        JsInterface.getInstance().setActivity(this);
        DeviceHelper.setActivityContent(this);
        // The SDK is set up with the application context before the FaceBook wrapper's own
        // initSDK.
        FacebookSdk.sdkInitialize(getApplicationContext());
        FaceBook.getInstance().initSDK(this);
        TencentFaceVerify.init(this);
        SentryHelper.appContext = getApplicationContext();
        ToponInterface.handleAppLaunch(this);
        YiDunHelper.init(this);
        // The account id and secret are read from resources.
        AliHttpDNS.init(this, getResources().getInteger(R.integer.ali_httpdns_account_id), getString(R.string.ali_httpdns_secret));
        VKSdk.customInitialize(getApplicationContext(), getResources().getInteger(R.integer.com_vk_sdk_AppId), null);
        // Reads the static field through isPackageInstalled.
        isLineAppInstalled = isPackageInstalled(LINE_PACKAGE);
        Log.i(TAG, "bridges set up");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to Facebook and VK first, whatever the request code, and each SDK
        // picks out its own.
        FaceBook.getInstance().handleActivityResult(requestCode, resultCode, data);
        VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken token) {
                // Success reports 0 with the token and an empty error.
                reportVKLogin(0, token.accessToken, "");
            }

            @Override
            public void onError(VKError error) {
                // A null error still reports -1, with empty text.
                reportVKLogin(-1, "", error != null ? error.errorMessage : "");
            }
        });
        // Only the LINE request code is decoded here.
        if (requestCode == REQUEST_CODE_LINE_LOGIN) {
            final LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
            Log.i(TAG, "LINE login " + result.getResponseCode() + " " + result.getErrorMessage());
            // The fields are read on the GL thread: response code, user id, display name, access
            // token, two empty strings, and then the refresh token.
            runOnGLThreadHelper(new Runnable() {
                @Override
                public void run() {
                    Native.reportLoginAppLogined(result.getResponseCode(), result.getUserId(), result.getDisplayName(),
                            result.getAccessToken(), "", "", result.getRefreshToken());
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only this field is reset; msgHandler and wxApi keep their last values.
        mainThreadHandler = null;
    }

    /**
     * True when getPackageInfo succeeds. Only NameNotFoundException maps to false; any other
     * failure propagates.
     */
    static boolean isPackageInstalled(String packageName) {
        try {
            Cocos2dxActivity.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void runOnGLThreadHelper(Runnable runnable) {
        Cocos2dxHelper.runOnGLThread(runnable);
    }

    /** Brings the running game to the front. */
    public static void activeAppActivity() {
        Context context = Cocos2dxActivity.getContext();
        Intent intent = new Intent(context, AppActivity.class);
        // NEW_TASK is needed when the context is not an activity. REORDER_TO_FRONT raises an
        // existing instance instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    public static void FinishGame() {
        // Throws NullPointerException if no AppActivity has been created yet.
        msgHandler.sendEmptyMessage(6);
    }

    // VK: 0 logged in, -1 failed
    static void reportVKLogin(final int state, final String accessToken, final String error) {
        runOnGLThreadHelper(new Runnable() {
            @Override
            public void run() {
                // Native never receives a null error string.
                Native.VKLoginCompleted(state, accessToken, error != null ? error : "");
            }
        });
    }

    public static void doVKLogin() {
        // The cast assumes the current context is an activity.
        VKSdk.login((Activity) Cocos2dxActivity.getContext());
    }

    public static void doVKWakeupSession() {
        VKSdk.wakeUpSession(Cocos2dxActivity.getContext(), new VKCallback<VKSdk.LoginState>() {
            @Override
            public void onResult(VKSdk.LoginState state) {
                if (state == VKSdk.LoginState.LoggedIn) {
                    reportVKLogin(0, VKSdk.getAccessToken().accessToken, "");
                } else {
                    // Any other login state is reported as -1, with its enum name as the error
                    // text.
                    reportVKLogin(-1, "", state.name());
                }
            }

            @Override
            public void onError(VKError error) {
                reportVKLogin(-1, "", error != null ? error.errorMessage : "");
            }
        });
    }

    public static boolean doVKInstalled() {
        return isPackageInstalled(VK_PACKAGE);
    }

    public static boolean doFBInstalled() {
        return isPackageInstalled(FB_PACKAGE);
    }

    public static boolean initWXSDKFromNative(String appid, String universalLink) {
        // The third argument asks the WeChat SDK to check the app signature. A second call
        // replaces the earlier instance.
        wxApi = WXAPIFactory.createWXAPI(Cocos2dxActivity.getContext(), appid, true);
        // Shared so WXEntryActivity's callbacks use the same registered api.
        WXEntryActivity._wxApi = wxApi;
        // Returns whether registration succeeded.
        return wxApi.registerApp(appid);
    }

    public static boolean isWXInstalled() {
        return wxApi != null && wxApi.isWXAppInstalled();
    }

    public static boolean startWXLogin(String state) {
        if (wxApi == null) {
            return false;
        }
        SendAuth.Req req = new SendAuth.Req();
        // Asks for user-info authorisation. The state string comes back with the answer in
        // handleWXLoginResp.
        req.scope = "snsapi_userinfo";
        req.state = state;
        return wxApi.sendReq(req);
    }

    public static boolean shareWXImage(String this_class, String url, int sendToSession) {
        WXImageObject image = new WXImageObject();
        // The image is shared by file path; nothing here checks that the file exists.
        image.setImagePath(url);
        return sendWXMessage("img", new WXMediaMessage(image), sendToSession);
    }

    public static boolean shareWXWebPage(String url, String title, String description, String imgPath, int sendToSession) {
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(page);
        message.title = title;
        message.description = description;
        // A thumbnail is added only when a path is given and it decodes. It is scaled to 120 by
        // 120, ignoring the aspect ratio.
        Bitmap thumb = imgPath != null ? BitmapFactory.decodeFile(imgPath) : null;
        if (thumb != null) {
            message.setThumbImage(Bitmap.createScaledBitmap(thumb, 120, 120, true));
        }
        return sendWXMessage("webpage", message, sendToSession);
    }

    // sendToSession: non-zero shares to a chat, 0 to the timeline
    static boolean sendWXMessage(String type, WXMediaMessage message, int sendToSession) {
        if (wxApi == null) {
            return false;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Type plus the current milliseconds, such as "img" followed by the time, keeps each
        // request's transaction distinct.
        req.transaction = type + System.currentTimeMillis();
        req.message = message;
        // For example, 1 goes to a chat and 0 goes to the timeline.
        req.scene = sendToSession != 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        return wxApi.sendReq(req);
    }

    public static void handleWXLoginResp(final int errCode, final String state, final String code) {
        runOnGLThreadHelper(new Runnable() {
            @Override
            public void run() {
                Native.reportWXLogined(errCode, state, code);
            }
        });
    }

    public static void handleWXPayResp(final int errCode, final String returnKey, final String prepayId, final String extData) {
        runOnGLThreadHelper(new Runnable() {
            @Override
            public void run() {
                // Native receives prepayId before returnKey, the reverse of this method's
                // parameter order.
                Native.reportWXPayResp(errCode, prepayId, returnKey, extData);
            }
        });
    }

    public static void startLineLogin(String channelId) {
        Activity activity = (Activity) Cocos2dxActivity.getContext();
        // The answer comes back in onActivityResult under REQUEST_CODE_LINE_LOGIN.
        activity.startActivityForResult(LineLoginApi.getLoginIntent(activity, channelId), REQUEST_CODE_LINE_LOGIN);
    }

    public static void startAliPay(final String orderString, String scheme, boolean checkAliPayInstalled) {
        Log.i(TAG, "startAliPay scheme=" + scheme);
        // Checked only when the caller asks. If the app is missing, "4000" is reported at once and
        // no payment starts.
        if (checkAliPayInstalled && !isPackageInstalled(ALIPAY_PACKAGE)) {
            reportAliPayResult("4000", "", "Alipay is not installed");
            return;
        }
        final Activity activity = (Activity) Cocos2dxActivity.getContext();
        // PayTask blocks until the payment ends, so it runs on a thread of its own.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The activity is captured before the thread starts, so payV2 gets the activity
                // current at call time.
                Map<String, String> result = new PayTask(activity).payV2(orderString, true);
                // The status, result and memo entries of the returned map are forwarded as they
                // are.
                reportAliPayResult(result.get("resultStatus"), result.get("result"), result.get("memo"));
            }
        }).start();
    }

    static void reportAliPayResult(final String resultStatus, final String result, final String memo) {
        runOnGLThreadHelper(new Runnable() {
            @Override
            public void run() {
                // Runs on the GL thread, like every other report to Native.
                Native.reportAliPayResult(resultStatus, result, memo);
            }
        });
    }
}
