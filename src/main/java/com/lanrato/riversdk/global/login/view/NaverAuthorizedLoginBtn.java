/*
 * The Naver login button: BaseAuthorizedLoginButton with NAVER_TYPE and the Naver text and colour
 * resources. Clicks reach the listener with that type.
 */
package com.lanrato.riversdk.global.login.view;

import android.content.Context;

import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.global.account.listener.AuthorizedLoginListener;

public class NaverAuthorizedLoginBtn extends BaseAuthorizedLoginButton {
    public NaverAuthorizedLoginBtn(Context context, AuthorizedLoginListener listener, ResultCallback2 loginCallback) {
        super(context, UserType.NAVER_TYPE, "g1_sdk_login_naver", "g1_sdk_login_naver_color", listener, loginCallback);
    }
}
