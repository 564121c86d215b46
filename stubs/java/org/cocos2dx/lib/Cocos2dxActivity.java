// Stand-in for the Cocos2d-x engine's Java layer (org.cocos2dx.lib.Cocos2dxActivity): the engine,
// its renderer and its GL surface are not rebuilt here. The activity only keeps the context that
// the engine hands out and posts work to the engine's GL thread (see Cocos2dxHelper).
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Context sContext = null;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }

    public void runOnGLThread(Runnable runnable) {
        Cocos2dxHelper.runOnGLThread(runnable);
    }
}
