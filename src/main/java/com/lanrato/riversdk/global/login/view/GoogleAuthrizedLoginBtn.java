/*
 * The Google login button: BaseAuthorizedLoginButton with GOOGLE_TYPE and the Google text and
 * colour resources. Clicks reach the listener with that type.
 */
package com.lanrato.riversdk.global.login.view;

import android.content.Context;

import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.global.account.listener.AuthorizedLoginListener;

public class GoogleAuthrizedLoginBtn extends BaseAuthorizedLoginButton {
    public GoogleAuthrizedLoginBtn(Context context, AuthorizedLoginListener listener, ResultCallback2 loginCallback) {
        super(context, UserType.GOOGLE_TYPE, "g1_sdk_login_google", "g1_sdk_login_google_color", listener, loginCallback);
    }
}
