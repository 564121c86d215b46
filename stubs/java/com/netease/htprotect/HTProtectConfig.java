// Stand-in for the NetEase Yidun HTProtect SDK: init options (server type and channel).
package com.netease.htprotect;

public class HTProtectConfig {
    private int serverType;
    private String channel = "";

    public void setServerType(int serverType) {
        this.serverType = serverType;
    }

    public void setChannel(String channel) {
        this.channel = channel == null ? "" : channel;
    }
}
