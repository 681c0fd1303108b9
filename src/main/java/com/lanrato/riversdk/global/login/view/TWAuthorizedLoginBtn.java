/*
 * The Twitter login button: BaseAuthorizedLoginButton with TWITTER_TYPE and the Twitter text and
 * colour resources. Clicks reach the listener with that type.
 */
package com.lanrato.riversdk.global.login.view;

import android.content.Context;

import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.global.account.listener.AuthorizedLoginListener;

public class TWAuthorizedLoginBtn extends BaseAuthorizedLoginButton {
    public TWAuthorizedLoginBtn(Context context, AuthorizedLoginListener listener, ResultCallback2 loginCallback) {
        super(context, UserType.TWITTER_TYPE, "g1_sdk_login_twitter", "g1_sdk_login_twitter_color", listener, loginCallback);
    }
}
