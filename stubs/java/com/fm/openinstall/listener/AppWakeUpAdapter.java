// Stand-in for the OpenInstall attribution SDK: receives the parameters of a wake-up link from OpenInstall.getWakeUp.
package com.fm.openinstall.listener;

import com.fm.openinstall.model.AppData;

public abstract class AppWakeUpAdapter {
    public abstract void onWakeUp(AppData appData);
}
