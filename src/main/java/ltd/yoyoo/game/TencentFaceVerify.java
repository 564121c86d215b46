/*
 * Connects the game script to WbCloudFaceVerifySdk face verification and reports the outcome back
 * through Native.reportCommonListener. init must run first, because appContext is the activity the
 * SDK starts from. startVerify parses a JSON string of credentials into the SDK's InputData.
 * startVerifyWithData then posts SDK login and the verification screen to
 * AppActivity.mainThreadHandler. Parse failure, login failure and each finished verification all
 * end in sendMsg, which wraps the reply with category 32 and delivers it on the GL thread after a
 * delay; if the handler is null, nothing is posted and no reply is sent.
 */
package ltd.yoyoo.game;

import android.os.Bundle;
import android.util.Log;

import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class TencentFaceVerify {
    public static Cocos2dxActivity appContext = null;
    public static MsgHandler mMsgHandler = null;

    private static WeakReference<Cocos2dxActivity> mActivity;

    static public void init(Cocos2dxActivity context) {
        appContext = context;
        mMsgHandler = new MsgHandler(appContext);

        mActivity = new WeakReference<>(appContext);
    }

    /**
     * msg must be a JSON object with string fields userId, nonce, sign, appid, orderNo, licence
     * and faceId. Malformed JSON or a missing field throws, and the catch then replies
     * {"category":32,"param":""}.
     */
    static public void startVerify(String msg) {
        Log.d("cocos TencentFaceVerify", "startVerify msg:" + msg);

        JSONObject info = null;
        try {
            info = new JSONObject(msg);
            String userId = info.getString("userId");
            String nonce = info.getString("nonce");
            String sign = info.getString("sign");
            String appId = info.getString("appid");
            String orderNo = info.getString("orderNo");
            String licence = info.getString("licence");
            String faceId = info.getString("faceId");
            Bundle data = new Bundle();
            // InputData takes the parsed fields plus the fixed version string and GRADE mode, and
            // is stored in the Bundle under "inputData", where initSdk receives it.
            WbCloudFaceVerifySdk.InputData inputData = new WbCloudFaceVerifySdk.InputData(faceId, orderNo,
                    appId, "1.0.0", nonce, userId, sign, FaceVerifyStatus.Mode.GRADE, licence);
            data.putSerializable("inputData", inputData);
            startVerifyWithData(data);
        } catch (Exception e) {
            Log.d("cocos TencentFaceVerify", "startVerify 解析失败: " + e.getMessage());
            sendMsg("");
        }
    }

    static public void startVerifyWithData(Bundle data){
        RunnableHandler mainThreadHandler = AppActivity.mainThreadHandler;
        if (mainThreadHandler != null) {
           mainThreadHandler.PostRunnable(new Runnable() {
              @Override
              public void run() {
                  // Login through initSdk must succeed before startWbFaceVerifySdk can open the
                  // verification screen; both use the activity stored by init.
                  WbCloudFaceVerifySdk.getInstance().initSdk(TencentFaceVerify.appContext, data, new WbCloudFaceVerifyLoginListener() {
                      @Override
                      public void onLoginSuccess() {
                          Log.d("cocos TencentFaceVerify", "startVerify onLoginSuccess");
                          //登录成功，启动活体检测刷脸页面
                          WbCloudFaceVerifySdk.getInstance().startWbFaceVerifySdk(TencentFaceVerify.appContext, new WbCloudFaceVerifyResultListener() {
                              @Override
                              public void onFinish(WbFaceVerifyResult result) {
                                  Log.d("cocos TencentFaceVerify", "startVerify onFinish");
                                  // Reply shapes: success gives {"isSuccess":true}; failure with
                                  // an error object gives its code, desc and reason; failure
                                  // without an error, or a null result, gives {}. The text is
                                  // passed to sendMsg as param, so the game gets it nested as a
                                  // string.
                                  JSONObject reJson = new JSONObject();
                                  if (result != null) {
                                      if (result.isSuccess()) {
                                          try {
                                              reJson.put("isSuccess", true);
                                          } catch (JSONException e) {
                                              throw new RuntimeException(e);
                                          }
                                      } else {
                                          WbFaceError error = result.getError();
                                          if (error != null) {
                                              try {
                                                  reJson.put("code", error.getCode());
                                                  reJson.put("desc", error.getDesc());
                                                  reJson.put("reason", error.getReason());
                                              } catch (JSONException e) {
                                                  throw new RuntimeException(e);
                                              }
                                          }
                                      }
                                  } else {
                                      Log.d("cocos TencentFaceVerify", "startVerify onFinish 结果为空");
                                  }
                                  TencentFaceVerify.sendMsg(reJson.toString());
                              }
                          });
                      }

                      @Override
                      public void onLoginFailed(WbFaceError error) {
                          //登录失败
                          Log.d("cocos TencentFaceVerify", "startVerify onLoginFailed");
                          // Login failure gives the same empty param as a parse failure in
                          // startVerify.
                          TencentFaceVerify.sendMsg("");
                      }
                  });
              }
           });
        }
    }

    /**
     * Builds {"category":32,"param":str}. param stays a string even when str is itself JSON, for
     * example "param":"{\"isSuccess\":true}".
     */
    static public  void sendMsg(String str){
        Log.d("cocos TencentFaceVerify", "sendMsg str:" + str);
        JSONObject reJson = new JSONObject();
        try {
            reJson.put("category", 32);
            reJson.put("param", str);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        // Each call creates its own single-thread scheduler, and the task shuts that scheduler
        // down from inside, so its thread ends after the one delayed run, about 500 ms after the
        // call.
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.schedule(() -> {
            Log.d("cocos TencentFaceVerify", "延迟0.2秒后执行，当前时间：" + System.currentTimeMillis());
            scheduler.shutdown();

            // The report is handed to Cocos2dxHelper.runOnGLThread, so it runs on the engine's GL
            // thread rather than on the scheduler thread.
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("cocos TencentFaceVerify", "sendMsg str  2:" + reJson.toString());
                    Native.reportCommonListener(reJson.toString());
                }
            });
        }, 500, TimeUnit.MILLISECONDS);

    }
}
