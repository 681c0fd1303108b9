package com.lanrato.riversdk.core.login;

import com.lanrato.riversdk.core.callback.ResponseCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import org.json.JSONObject;

/** The answer of a login request, handed to the login's own callback; a transport error is tracked as a failed login of that type. */
public class LoginResponseCallback implements ResponseCallback<JSONObject> {
    private final UserType loginType;
    private final ResponseCallback<JSONObject> callback;

    @SuppressWarnings("unchecked")
    public LoginResponseCallback(UserType loginType, ResponseCallback callback) {
        this.loginType = loginType;
        this.callback = callback;
    }

    @Override
    public void callbackSuccess(JSONObject result) {
        callback.callbackSuccess(result);
    }

    @Override
    public void callbackError(String msg) {
        RiverDataMonitor.getInstance().trackLoginFailed(loginType, "request_login_api", 10001, msg);
        callback.callbackError(msg);
    }
}
