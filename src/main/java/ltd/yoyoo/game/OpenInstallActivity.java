/*
 * Short-lived activity that passes its launch intent to OpenInstall's wake-up handling and then
 * brings the game forward. In onStart it either starts AppActivity as a new task, when
 * AppActivity.mainThreadHandler is still null, or calls activeAppActivity. It finishes itself in
 * both cases. Intents delivered while it still exists go through onNewIntent to the same adapter.
 */
package ltd.yoyoo.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.model.AppData;

import org.cocos2dx.javascript.AppActivity;

public class OpenInstallActivity extends Activity {

    /**
     * Callback given to OpenInstall.getWakeUp; it logs the wake-up data it receives.
     */
    AppWakeUpAdapter wakeUpAdapter = new AppWakeUpAdapter() {
        @Override
        public void onWakeUp(AppData appData) {
            String channelCode = appData.getChannel();
            String bindData = appData.getData();
            Log.d("cocos OpenInstall", "getWakeUp : wakeupData = " + appData.toString());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        OpenInstall.getWakeUp(getIntent(), wakeUpAdapter);
        Log.d("cocos OpenInstall", "onCreate");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("cocos OpenInstall", "getWakeUp : onStart");
        // With no handler yet, AppActivity is started fresh. FLAG_ACTIVITY_REORDER_TO_FRONT brings
        // an existing instance forward instead of stacking a second one.
        if (AppActivity.mainThreadHandler == null) {
            try {
                Intent intent = new Intent(getApplicationContext(), AppActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                getApplicationContext().startActivity(intent);
            } catch (Exception e) {
                android.util.Log.e("cocos OpenInstall", "SchemeFilterActivity startAppActivity ex: " + e.getMessage());
                e.printStackTrace();
            }
        } else {
            AppActivity.activeAppActivity();
        }

        // Finishes on every start, so this activity never stays visible.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("cocos OpenInstall", "getWakeUp : onNewIntent");
        OpenInstall.getWakeUp(intent, wakeUpAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        wakeUpAdapter = null;
    }
}
