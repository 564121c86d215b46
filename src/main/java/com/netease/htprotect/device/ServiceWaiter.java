package com.netease.htprotect.device;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * One-shot service connection: queues the binder it receives and hands it over once.
 */
final class ServiceWaiter implements ServiceConnection {
    boolean bound = false;
    final LinkedBlockingQueue<IBinder> binderQueue =
            new LinkedBlockingQueue<>(1);
    long timeoutMillis = 2000L;

    public ServiceWaiter() {}

    /** Waits at most timeoutMillis for the binder; null if the service has not connected by then. */
    IBinder awaitBinder() throws InterruptedException {
        return binderQueue.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        try {
            binderQueue.put(service);
        } catch (InterruptedException ignored) {}
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {}
}
