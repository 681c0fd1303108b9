/*
 * Holds a login type, account id and server answer, set only through the Builder. build returns
 * the same object the builder has been filling, so setters called on the builder afterwards still
 * change an already built cache.
 */
package com.lanrato.riversdk.core.login.cache;

import com.lanrato.riversdk.core.login.model.UserType;

import org.json.JSONObject;

/** The server's last successful answer to a login of one type and account, kept for when the server can't be reached. */
public class LoginCache {
    private UserType loginType;
    private String loginUniqueId;
    private JSONObject loginResult;

    public UserType getLoginType() {
        return loginType;
    }

    public String getLoginUniqueId() {
        return loginUniqueId;
    }

    public JSONObject getLoginResult() {
        return loginResult;
    }

    public static class Builder {
        private final LoginCache cache = new LoginCache();

        public Builder setLoginType(UserType loginType) {
            cache.loginType = loginType;
            return this;
        }

        public Builder setLoginUniqueId(String loginUniqueId) {
            // A null id is kept as "", so the id is never null once this setter has run.
            // LoginCacheHelper treats an empty id as an unknown account that matches any.
            cache.loginUniqueId = loginUniqueId == null ? "" : loginUniqueId;
            return this;
        }

        public Builder setLoginResult(JSONObject loginResult) {
            cache.loginResult = loginResult;
            return this;
        }

        public LoginCache build() {
            return cache;
        }
    }
}
