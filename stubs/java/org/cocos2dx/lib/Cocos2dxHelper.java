// Stand-in for the Cocos2d-x engine's Java layer (org.cocos2dx.lib.Cocos2dxHelper). The engine's GL
// thread is one thread, "GLThread", where posted runnables run in the order they were posted.
package org.cocos2dx.lib;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxHelper {
    private static final String TAG = "Cocos2dxHelper";
    private static ExecutorService sGLThread = null;

    public static synchronized void runOnGLThread(Runnable runnable) {
        if (sGLThread == null) {
            sGLThread = Executors.newSingleThreadExecutor(r -> new Thread(r, "GLThread"));
        }
        sGLThread.execute(runnable);
    }

    /** Ends the engine: the GL thread stops once what was posted before has run. */
    public static synchronized void end() {
        Log.i(TAG, "end");
        if (sGLThread != null) {
            sGLThread.shutdown();
            sGLThread = null;
        }
    }

    public static void openURL(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Cocos2dxActivity.getContext().startActivity(intent);
    }
}
