// Stand-in for the TopOn (AnyThink) ad SDK: initialisation with the app id and key; ads load only after it.
package com.anythink.core.api;

import android.content.Context;
import android.util.Log;

public final class ATSDK {
    private static final String TAG = "ATSDK";
    private static volatile boolean inited;

    private ATSDK() {
    }

    public static void init(Context context, String appId, String appKey) {
        if (context == null || appId == null || appId.isEmpty() || appKey == null || appKey.isEmpty()) {
            Log.e(TAG, "init failed: context, app id and app key are required");
            return;
        }
        inited = true;
        Log.d(TAG, "init appId=" + appId);
    }

    public static boolean isInited() {
        return inited;
    }
}
