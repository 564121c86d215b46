// Stand-in for the NetEase Yidun HTProtect SDK: receives the answer of HTProtect.getTokenAsync.
package com.netease.htprotect.callback;

import com.netease.htprotect.HTPTokenResult;

@FunctionalInterface
public interface HTPTokenCallback {
    void onResult(HTPTokenResult result);
}
