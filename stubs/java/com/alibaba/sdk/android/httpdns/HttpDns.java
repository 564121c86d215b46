// Stand-in for the Aliyun HttpDNS SDK: hands out one HttpDnsService per account.
package com.alibaba.sdk.android.httpdns;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class HttpDns {
    private static final Map<String, HttpDnsService> services = new HashMap<>();

    private HttpDns() {
    }

    /**
     * secretKey is ignored in this stub, whereas the Aliyun SDK uses it to sign its resolve
     * requests.
     */
    public static synchronized HttpDnsService getService(Context context, String accountId, String secretKey) {
        String key = accountId == null ? "" : accountId;
        HttpDnsService service = services.get(key);
        if (service == null) {
            service = new HttpDnsService(context);
            services.put(key, service);
        }
        return service;
    }
}
