package com.lanrato.riversdk.global.account.listener;

import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.login.model.UserType;

import java.util.Map;

/** Told when a login button is pressed: log in with that type and answer through the button's callback. */
public interface AuthorizedLoginListener {
    void onAuthorizedLogin(UserType type, ResultCallback2<Map<String, String>> loginCallback);
}
