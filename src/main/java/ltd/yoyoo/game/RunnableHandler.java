/*
 * Handler bound to the given looper that runs posted Runnables on that looper's thread;
 * JsInterface.getOpenInstallParam uses AppActivity's instance to reach the main thread. Code 1
 * runs a plain Runnable. Code 2 runs one while holding its fence monitor, then calls notifyAll
 * even if the Runnable throws, so threads waiting on that fence can resume.
 */
package ltd.yoyoo.game;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class RunnableHandler extends Handler {
    private long _handlerThreadId;

    public RunnableHandler(Looper mainLooper) {
        super(mainLooper);
        _handlerThreadId = mainLooper.getThread().getId();
    }

    public void PostRunnable(Runnable runnable)
    {
        // A null runnable is dropped here, so case 1 never dereferences null.
        if (null != runnable)
            sendMessage(obtainMessage(1, runnable));
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                Runnable runnable = (Runnable) msg.obj;
                runnable.run();
            }
            break;
            case 2: {
                RunnableWithFence rd = (RunnableWithFence) msg.obj;
                // Holding the fence while running means a waiter that locked the fence before the
                // message was handled blocks until the run completes.
                synchronized (rd.fence) {
                    try {
                        rd.runnable.run();
                    } finally {
                        rd.fence.notifyAll();
                    }
                }
            }
        }
    }

    private class RunnableWithFence {
        Object fence;
        Runnable runnable;
    }
}
