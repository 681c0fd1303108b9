/*
 * The Facebook login button: BaseAuthorizedLoginButton with FACEBOOK_TYPE and the Facebook text
 * and colour resources. Clicks reach the listener with that type.
 */
package com.lanrato.riversdk.global.login.view;

import android.content.Context;

import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.global.account.listener.AuthorizedLoginListener;

public class FbAuthorizedLoginBtn extends BaseAuthorizedLoginButton {
    public FbAuthorizedLoginBtn(Context context, AuthorizedLoginListener listener, ResultCallback2 loginCallback) {
        super(context, UserType.FACEBOOK_TYPE, "g1_sdk_login_facebook", "g1_sdk_login_facebook_color", listener, loginCallback);
    }
}
