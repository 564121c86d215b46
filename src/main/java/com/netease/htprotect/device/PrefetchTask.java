/*
 * Refreshes the id off the caller's thread by running queryFromProviderOrService, discarding its
 * result and swallowing any exception.
 */
package com.netease.htprotect.device;

import android.content.Context;

final class PrefetchTask implements Runnable {

    final Context context;

    PrefetchTask(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {

        try {

            DeviceIdResolver.queryFromProviderOrService(context);

        } catch (Exception e) {

        }

    }
}
