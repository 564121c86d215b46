// Stand-in for the OpenInstall attribution SDK: reads channel and bind data from wake-up links
// (query parameters "channelCode" and "bindData"), answers install queries with the last link seen,
// and records the register and effect-point reports it gets.
package com.fm.openinstall;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.model.AppData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class OpenInstall {
    private static final String TAG = "OpenInstall";
    public static final String PARAM_CHANNEL = "channelCode";
    public static final String PARAM_DATA = "bindData";

    /** One effect-point report as received. */
    public static final class EffectPoint {
        public final String pointId;
        public final long pointValue;
        public final Map<String, String> extras;

        EffectPoint(String pointId, long pointValue, Map<String, String> extras) {
            this.pointId = pointId;
            this.pointValue = pointValue;
            this.extras = Collections.unmodifiableMap(extras == null ? new HashMap<>() : new HashMap<>(extras));
        }

        @Override
        public String toString() {
            return "EffectPoint{" + pointId + ", " + pointValue + ", " + extras + "}";
        }
    }

    private static volatile AppData lastLinkData = new AppData("", "");
    private static int registerCount;
    private static final List<EffectPoint> effectPoints = new ArrayList<>();

    private OpenInstall() {
    }

    /** Nothing to prepare: the links are read locally. */
    public static void preInit(Context context) {
        Log.d(TAG, "preInit");
    }

    /** Hands the adapter the channel and data of the intent's link; does nothing without a link. */
    public static void getWakeUp(Intent intent, AppWakeUpAdapter adapter) {
        Uri link = intent == null ? null : intent.getData();
        if (link == null) {
            return;
        }
        String channel = "";
        String data = "";
        if (link.isHierarchical()) {
            channel = link.getQueryParameter(PARAM_CHANNEL);
            data = link.getQueryParameter(PARAM_DATA);
        }
        AppData appData = new AppData(channel, data);
        lastLinkData = appData;
        Log.d(TAG, "wake-up link " + link + " -> " + appData);
        if (adapter != null) {
            adapter.onWakeUp(appData);
        }
    }

    /**
     * Answers on a background thread with the channel and data of the last link getWakeUp saw
     * (empty before any). The data is local, so the answer comes at once, well within the timeout.
     */
    public static void getInstall(final AppInstallAdapter adapter, int timeoutMillis) {
        if (adapter == null) {
            return;
        }
        final AppData appData = lastLinkData;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                adapter.onInstall(appData);
            }
        }, "OpenInstall-getInstall");
        thread.setDaemon(true);
        thread.start();
    }

    public static void reportRegister() {
        synchronized (OpenInstall.class) {
            registerCount++;
        }
        Log.d(TAG, "reportRegister");
    }

    public static void reportEffectPoint(String pointId, long pointValue, Map<String, String> extras) {
        EffectPoint point = new EffectPoint(pointId, pointValue, extras);
        synchronized (effectPoints) {
            effectPoints.add(point);
        }
        Log.d(TAG, "reportEffectPoint " + point);
    }

    public static synchronized int getRegisterCount() {
        return registerCount;
    }

    public static List<EffectPoint> getEffectPoints() {
        synchronized (effectPoints) {
            return new ArrayList<>(effectPoints);
        }
    }
}
