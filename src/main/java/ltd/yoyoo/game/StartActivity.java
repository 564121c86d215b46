/*
 * Splash activity shown at launch: it lays the window out full screen over any display cutout and
 * registers the default notification channel on Android 8.0 and later. After 600 ms it opens
 * AppActivity and finishes itself. The delayed Runnable goes through delayHandler, which is
 * created when the activity is constructed and so is bound to the main thread's looper;
 * startGameActivity therefore runs on the main thread. onNewIntent only logs the extras of an
 * incoming Intent.
 */
package ltd.yoyoo.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import org.cocos2dx.javascript.AppActivity;

public class StartActivity extends Activity {
    static String TAG = "cocos";
    Handler delayHandler = new Handler();
    /**
     * Explicit reference to this activity so the anonymous Runnable can call the private
     * startGameActivity.
     */
    final StartActivity activityContent = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG,"StartActivity Start 1");
        setContentView(R.layout.activity_start);
        fitsFullScreen();
        // Notification channels exist only from API 26. Running this on every launch is harmless,
        // because creating a channel whose id already exists does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getString(R.string.default_notification_channel_id);
            String channelTitle = getString(R.string.default_notification_channel_title);
            // 创建渠道
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelTitle, NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Log.i(TAG,"StartActivity Start 4");
        // The 600 ms delay keeps the splash layout on screen before the game activity replaces it.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                activityContent.startGameActivity();
            }
        }, 600);
        Log.i(TAG,"StartActivity Start 5");
    }

    @SuppressLint("WrongConstant")
    private void fitsFullScreen() {
        Log.i(TAG,"StartActivity Start 2");
        int SDK_INT = Build.VERSION.SDK_INT;
        // Cutout modes arrived in API 28; SHORT_EDGES lets the layout extend into the cutout along
        // the short edges of the screen.
        if (SDK_INT >= 28) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // From API 30, WindowInsetsController hides the status and navigation bars, which reappear
        // briefly when the user swipes. Older versions get the same immersive-sticky effect from
        // the system UI visibility flags.
        if (SDK_INT >= 30) {
            Log.i(TAG,"StartActivity Start 2---1");
            getWindow().setDecorFitsSystemWindows(false);
            WindowInsetsController windowInsetsController = getWindow().getInsetsController();
            if (windowInsetsController != null) {
                Log.i(TAG,"StartActivity Start 2----2");
                windowInsetsController.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                windowInsetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        Log.i(TAG,"StartActivity Start 3");
    }

    /**
     * 记录新 Intent 携带的参数
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        StringBuilder stringBuilder = new StringBuilder();
        // getExtras is null when the Intent carries no extras, and then nothing is logged;
        // otherwise each key and value is written on its own line.
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                stringBuilder.append("键：" + key + "-值：" + intent.getExtras().get(key) + "\n");
            }
            Log.i(TAG, "onNewIntent: " + stringBuilder.toString());
        }
    }

    /**
     * 开始游戏
     */
    private void startGameActivity() {
        Log.i(TAG,"StartActivity Start 6");
        Intent intent = new Intent(this, AppActivity.class);
        startActivity(intent);
        Log.i(TAG,"StartActivity Start 7");
        // Finishing removes the splash from the back stack, so pressing Back in the game does not
        // return here.
        finish();
    }
}
