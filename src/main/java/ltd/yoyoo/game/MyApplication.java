/*
 * Pre-initializes OpenInstall when the application starts, but only in the main process, so
 * secondary processes of the app skip it. Any exception from the process check or preInit is
 * printed and does not stop startup.
 */
package ltd.yoyoo.game;

import android.app.ActivityManager;
import android.app.Application;
import android.util.Log;

import com.fm.openinstall.OpenInstall;

import java.util.List;

public class MyApplication extends Application {

    final String TAG = "cocos";
    @Override
    public void onCreate() {
        super.onCreate();

        // 预初始化
        try {
            if (isMainProcess()) {
                Log.d(TAG, "OpenInstall >>> init");
                OpenInstall.preInit(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isMainProcess() {
        // Finds this pid among the running processes and compares that entry's name with the
        // package name. A process named like "pkg:remote" fails the check, and a pid missing from
        // the list gives false.
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = mActivityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : processInfos) {
            if (appProcess.pid == pid) {
                String processName = getApplicationInfo().packageName;
                return processName.equals(appProcess.processName);
            }
        }
        return false;
    }
}
