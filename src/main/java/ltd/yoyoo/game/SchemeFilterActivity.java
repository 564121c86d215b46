/*
 * Entry activity for links. When the launch intent's scheme equals the literal it checks, it
 * starts AppActivity as a new task and forwards the link data if AppActivity.mainThreadHandler is
 * null; otherwise it calls activeAppActivity. It finishes in onStart whatever the intent held, so
 * other schemes or a null intent simply close it.
 */
package ltd.yoyoo.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.cocos2dx.javascript.AppActivity;

public class SchemeFilterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("cocos2d" , "SchemeFilterActivity.onCreate");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("cocos2d" , "SchemeFilterActivity.onStart");
        Intent intent = getIntent();
        // Calling equals on the literal makes a null scheme fail the match instead of throwing.
        if (intent != null && "sohoopoker".equals(intent.getScheme())) {
            if (AppActivity.mainThreadHandler == null) {
                try {
                    Intent startAppIntent = new Intent(getApplicationContext(), AppActivity.class);
                    startAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    // Copies the link URI so AppActivity receives it in its own launch intent.
                    startAppIntent.setData(intent.getData());
                    getApplicationContext().startActivity(startAppIntent);
                } catch (Exception e) {
                    android.util.Log.e("cocos2d", "SchemeFilterActivity startAppActivity ex: " + e.getMessage());
                    e.printStackTrace();
                }
            } else {
                AppActivity.activeAppActivity();
            }
        }

        finish();
    }
}
