// Stand-in for the NetEase Yidun HTProtect SDK: receives the outcome of HTProtect.init.
package com.netease.htprotect.callback;

public interface HTPCallback {
    void onReceive(int code, String msg);
}
