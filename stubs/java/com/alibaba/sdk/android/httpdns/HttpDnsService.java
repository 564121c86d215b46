// Stand-in for the Aliyun HttpDNS SDK: the system resolver (InetAddress.getAllByName) stands in
// for the HTTP DNS server. getIpsByHostAsync answers the addresses cached for a host; where none
// are, it starts resolving the host in the background for the next call and answers none now.
package com.alibaba.sdk.android.httpdns;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.util.Log;

import java.net.InetAddress;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpDnsService {
    private static final String TAG = "HttpDnsService";
    private static final String[] NONE = new String[0];

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "HttpDns-resolve");
        t.setDaemon(true);
        return t;
    });

    private final Context context;
    private final Map<String, String[]> cache = new ConcurrentHashMap<>();
    private final Set<String> resolving = ConcurrentHashMap.newKeySet();
    private ConnectivityManager.NetworkCallback networkCallback;

    HttpDnsService(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    /** When on, every cached host is resolved again whenever the default network changes. */
    public synchronized void setPreResolveAfterNetworkChanged(boolean enable) {
        ConnectivityManager cm = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return;
        }
        try {
            if (enable && networkCallback == null) {
                networkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        for (String host : cache.keySet()) {
                            resolveInBackground(host);
                        }
                    }
                };
                cm.registerDefaultNetworkCallback(networkCallback);
            } else if (!enable && networkCallback != null) {
                cm.unregisterNetworkCallback(networkCallback);
                networkCallback = null;
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot watch network changes", e);
            networkCallback = null;
        }
    }

    public String[] getIpsByHostAsync(String host) {
        if (host == null || host.isEmpty()) {
            return NONE;
        }
        String[] ips = cache.get(host);
        if (ips != null) {
            return ips.clone();
        }
        resolveInBackground(host);
        return NONE;
    }

    private void resolveInBackground(final String host) {
        if (!resolving.add(host)) {
            return;
        }
        EXECUTOR.execute(() -> {
            try {
                InetAddress[] addresses = InetAddress.getAllByName(host);
                String[] ips = new String[addresses.length];
                for (int i = 0; i < addresses.length; i++) {
                    ips[i] = addresses[i].getHostAddress();
                }
                if (ips.length > 0) {
                    // Entries here never expire, unlike the Aliyun SDK, which keeps resolved
                    // addresses only for their TTL.
                    cache.put(host, ips);
                }
            } catch (Exception e) {
                Log.w(TAG, "cannot resolve " + host, e);
            } finally {
                resolving.remove(host);
            }
        });
    }
}
