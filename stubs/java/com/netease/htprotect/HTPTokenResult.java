// Stand-in for the NetEase Yidun HTProtect SDK: a token answer (token, numeric code, code name).
package com.netease.htprotect;

public class HTPTokenResult {
    public static final int CODE_OK = 200;
    public static final int CODE_NOT_INIT = 1001;
    public static final int CODE_TIMEOUT = 1002;
    public static final int CODE_ERROR = 1003;

    public final String token;
    public final int code;
    public final String codeStr;

    public HTPTokenResult(String token, int code, String codeStr) {
        this.token = token;
        this.code = code;
        this.codeStr = codeStr;
    }

    @Override
    public String toString() {
        return "HTPTokenResult{code=" + code + " " + codeStr + ", token='" + token + "'}";
    }
}
