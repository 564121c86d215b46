/*
 * Wraps Sentry reporting for the game: initialize sets up the Android SDK, setUser attaches a
 * username to later reports, and reportEvent sends one exception-style event. initialize and
 * setUser post their work to AppActivity.mainThreadHandler, so they do nothing while that handler
 * is null. appContext must be set before initialize's task runs. The static _inited flag makes
 * setUser a no-op until initialize has been called.
 */
package ltd.yoyoo.game;

import android.content.Context;
import android.util.Log;

import io.sentry.Integration;
import io.sentry.Sentry;
import io.sentry.SentryEvent;
import io.sentry.SentryLevel;
import io.sentry.android.core.SentryAndroid;
import io.sentry.protocol.SentryException;
import io.sentry.protocol.User;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;

public class SentryHelper {
    /**
     * Context given to SentryAndroid.init; it is assigned from outside this class and read only
     * when the posted init task runs.
     */
    public static Context appContext = null;
    private static String Tag = "cocos-sentry";
    private static boolean _inited = false;

    static public void initialize(String dsn, boolean enableMinidump) {
        // Only the first call gets past this check; later calls return at once, whatever dsn they
        // pass.
        if (!_inited) {
            _inited = true;
        } else {
            return;
        }

        RunnableHandler mainThreadHandler = AppActivity.mainThreadHandler;
        if (mainThreadHandler != null) {
            mainThreadHandler.PostRunnable(new Runnable() {
                @Override
                public void run() {
                    Log.i(Tag, "initSentry " + dsn);
                    // NDK support and the uncaught-exception handler are enabled so that native
                    // and Java crashes are reported, and stack traces are attached to captured
                    // events; the loop only logs the integrations the SDK registered.
                    SentryAndroid.init(SentryHelper.appContext, options -> {
                        options.setDsn(dsn);
                        options.setEnableNdk(true);
                        options.setAttachStacktrace(true);
                        options.setEnableUncaughtExceptionHandler(true);

                        for(Integration integration : options.getIntegrations()) {
                            Log.i(Tag, "Integration " + integration.getClass().getName());
                        }
                    });
                }
            });
        }
    }

    static public void setUser(String username) {
        if (username == null || !_inited) {
            return;
        }

        RunnableHandler mainThreadHandler = AppActivity.mainThreadHandler;
        if (mainThreadHandler != null) {
            mainThreadHandler.PostRunnable(new Runnable() {
                @Override
                public void run() {
                    Log.i(Tag, "setSentryUser " + username);
                    User user = new User();
                    user.setUsername(username);
                    Sentry.setUser(user);
                }
            });
        }
    }

    /**
     * Captures directly on the calling thread, without the handler or the _inited check, using a
     * single SentryException built from type and msg.
     */
    static public void reportEvent(int level, String msg, String type) {
        Log.i(Tag, "sentryEvent " + level + ", " + msg + ", "+type);
        SentryException sentryException = new SentryException();
        sentryException.setType(type);
        sentryException.setValue(msg);
        List<SentryException> sentryExceptionList = new ArrayList<>();
        sentryExceptionList.add(sentryException);
        SentryEvent event = new SentryEvent();
        event.setLevel(SentryLevel.ERROR);
        event.setExceptions(sentryExceptionList);
        Sentry.captureEvent(event);
    }
}
