package com.netease.htprotect.device;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * One-shot service connection: queues the binder it receives and hands it over once, to a caller
 * that waits at most timeoutMillis for it.
 */
final class ServiceWaiter implements ServiceConnection {
    boolean bound = false;
    final LinkedBlockingQueue<IBinder> binderQueue =
            new LinkedBlockingQueue<>(1);
    long timeoutMillis = 2000L;

    public ServiceWaiter() {}

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        try {
            binderQueue.put(service);
        } catch (InterruptedException ignored) {}
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {}
}
