/* Stand-in for LINE login: see LineLoginApi. */
package com.linecorp.linesdk.auth;

public class LineLoginResult {
    private final String userId;
    private final String accessToken;

    LineLoginResult(String userId, String accessToken) {
        this.userId = userId;
        this.accessToken = accessToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
