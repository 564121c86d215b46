/*
 * Runs a single rewarded video ad through ATSDK and ATRewardVideoAd and reports playback events to
 * the game through Native.reportToponEvent. handleAppLaunch must be called first, because it
 * stores the activity that initSDK, loadPlacement and showAD use. The expected order after that is
 * initSDK, then loadPlacement to create and load the ad, then isADReady to poll and showAD to play
 * it. The ad is kept in one static field, so a later loadPlacement replaces the earlier ad and its
 * listener.
 */
package ltd.yoyoo.game;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;

import org.cocos2dx.javascript.AppActivity;

public class ToponInterface {
    private static String TAG = "cocos anythink";
    private static ATRewardVideoAd _ATRewardVideoAd = null;
    private static Activity _mainActivity = null;

    public static void handleAppLaunch(Activity mainActivity) {
        _mainActivity = mainActivity;
        // From API 28, a process other than the app's main one gets its own WebView data directory
        // suffix, because one data directory cannot be shared by several processes of an app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            String packageName = mainActivity.getPackageName();
            if (!packageName.equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }

    public static void initSDK(String appIdFromJS, String appKeyFromJS, String androidAdmobId, String androidMaxId) {
        Log.d(TAG, "initSDK >>> appid=" + appIdFromJS + "   appKey=" + appKeyFromJS);
        // If either value is null, the SDK is silently left uninitialized.
        if (appIdFromJS != null && appKeyFromJS != null) {
            ATSDK.init(_mainActivity, appIdFromJS, appKeyFromJS);
        }
    }

    public static void loadPlacement(String placementFromJS) {
        Log.d(TAG, "loadPlacement >>> placementId=" + placementFromJS);
        // Loading uses the application context; showAD later passes the stored activity to show.
        _ATRewardVideoAd = new ATRewardVideoAd(_mainActivity.getApplicationContext(), placementFromJS);
        _ATRewardVideoAd.setAdListener(new ATRewardVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                //广告素材加载完成
                Log.d(TAG, "onRewardedVideoAdLoaded");
            }

            @Override
            public void onRewardedVideoAdFailed(AdError errorCode) {
                //视频广告加载失败
                //errorCode：错误信息
                Log.d(TAG, "onRewardedVideoAdFailed:" + errorCode.getFullErrorInfo());
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
                //视频广告开始播放回调
                //entity：广告信息
                _ATRewardVideoAd.load();
                reportResult(3);
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo entity) {
                //视频广告播放结束回调
                //entity：广告信息
                reportResult(2);
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError errorCode, ATAdInfo entity) {
                //视频广告播放失败回调
                //errorCode：错误信息
                //entity：广告信息
                Log.e(TAG, "onRewardedVideoAdPlayFailed:" + errorCode.getFullErrorInfo());
                reportResult(4);
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo entity) {
                //视频广告关闭回调
                //entity：广告信息
                reportResult(1);
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {
                //视频广告素材被点击回调
                //entity：广告信息
            }

            @Override
            public void onReward(ATAdInfo entity) {
                //视频广告奖励回调
                //entity：广告信息
                reportResult(0);
            }
        });
        _ATRewardVideoAd.load();
    }

    public static void reportResult(int result) {
        Log.d(TAG, "reportResult type=" + result);
        // 0成功，1关闭，2播放结束，3播放开始，4播放失败
        AppActivity.runOnGLThreadHelper(new Runnable() {
            @Override
            public void run() {
                Native.reportToponEvent(result, 0);
            }
        });

    }

    public static boolean isADReady() {
        // Returns false until loadPlacement has created the ad; after that it returns whatever the
        // ad reports.
        Log.d(TAG, "isADReady " + (_ATRewardVideoAd != null ? _ATRewardVideoAd.isAdReady() : "null"));
        if (_ATRewardVideoAd != null) {
            return _ATRewardVideoAd.isAdReady();
        } else {
            return false;
        }
    }

    public static boolean showAD() {
        Log.d(TAG, "showAD");
        // Returns false without showing when there is no ad or it is not loaded yet. true only
        // means that show was called.
        if (_ATRewardVideoAd != null && _ATRewardVideoAd.isAdReady()) {
            _ATRewardVideoAd.show(_mainActivity);
            return true;
        } else {
            return false;
        }
    }

}
