/*
 * Checks the splash activity: setup creates the default notification channel, AppActivity is
 * started and the splash finishes exactly 600 ms of looper time after creation, and the intent it
 * starts can bring up AppActivity, which then sets its static mainThreadHandler.
 */
package ltd.yoyoo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    @Test
    public void splashCreatesChannelThenOpensTheGame() {
        // Taken before setup so the 600 ms are counted from creation; the paused looper's clock
        // moves only when idled, so idleFor(created + 599 - now) stops 1 ms short of the delayed
        // start.
        long created = SystemClock.uptimeMillis();
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity splash = controller.get();
        NotificationManager manager = splash.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel(splash.getString(R.string.default_notification_channel_id)));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + 599 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        // The last millisecond runs the delayed start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Robolectric.buildActivity(AppActivity.class, started).setup();
        assertNotNull(AppActivity.mainThreadHandler);
    }
}
