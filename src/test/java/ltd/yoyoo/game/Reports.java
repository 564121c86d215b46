package ltd.yoyoo.game;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLog;

/** Waits for a report that the native library's stand-in logs (tag "Native"). */
public class Reports {
    public static String await(String prefix) {
        // Counted, since Robolectric's clock stands still while the main looper is paused.
        for (int tries = 0; tries < 250; tries++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Native")) {
                if (item.msg.startsWith(prefix)) {
                    return item.msg;
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("no report " + prefix + " in " + ShadowLog.getLogsForTag("Native"));
        return null;
    }
}
