// Stand-in for the TopOn (AnyThink) ad SDK: a rewarded video ad for one placement. It loads only
// after ATSDK.init; showing a ready ad plays it through start, reward, end and close, and uses it up.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

public class ATRewardVideoAd {
    private final String placementId;
    private ATRewardVideoListener listener;
    private volatile boolean ready;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        AdError error = null;
        if (!ATSDK.isInited()) {
            error = new AdError("2002", "SDK not initialised: call ATSDK.init first");
        } else if (placementId == null || placementId.isEmpty()) {
            error = new AdError("3001", "placement id is empty");
        }
        ATRewardVideoListener l = listener;
        if (error != null) {
            if (l != null) {
                l.onRewardedVideoAdFailed(error);
            }
            return;
        }
        ready = true;
        if (l != null) {
            l.onRewardedVideoAdLoaded();
        }
    }

    public boolean isAdReady() {
        return ready;
    }

    public void show(Activity activity) {
        ATRewardVideoListener l = listener;
        ATAdInfo info = new ATAdInfo(placementId);
        if (!ready || activity == null) {
            if (l != null) {
                l.onRewardedVideoAdPlayFailed(new AdError("4001",
                        ready ? "no activity to show the ad in" : "ad is not ready"), info);
            }
            return;
        }
        // Used up before playing, so a load() from a callback makes the ad ready again.
        ready = false;
        if (l != null) {
            l.onRewardedVideoAdPlayStart(info);
            l.onReward(info);
            l.onRewardedVideoAdPlayEnd(info);
            l.onRewardedVideoAdClosed(info);
        }
    }
}
