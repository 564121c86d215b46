// Stand-in for the LINE login SDK's result (see LineLoginApi).
package com.linecorp.linesdk.auth;

import java.io.Serializable;

public class LineLoginResult implements Serializable {
    /**
     * Response codes here are plain int constants, where the LINE SDK's result gives a
     * LineApiResponseCode enum value from getResponseCode.
     */
    public static final int SUCCESS = 0;
    public static final int CANCEL = 1;
    public static final int AUTHENTICATION_AGENT_ERROR = 2;

    private final int responseCode;
    private final String userId;
    private final String displayName;
    private final String accessToken;
    private final String refreshToken;
    private final String errorMessage;

    public LineLoginResult(int responseCode, String userId, String displayName, String accessToken,
                           String refreshToken, String errorMessage) {
        this.responseCode = responseCode;
        this.userId = userId;
        this.displayName = displayName;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.errorMessage = errorMessage;
    }

    static LineLoginResult error(int responseCode, String errorMessage) {
        return new LineLoginResult(responseCode, "", "", "", "", errorMessage);
    }

    public int getResponseCode() { return responseCode; }
    public String getUserId() { return userId; }
    public String getDisplayName() { return displayName; }
    public String getAccessToken() { return accessToken; }
    public String getRefreshToken() { return refreshToken; }
    public String getErrorMessage() { return errorMessage; }
}
