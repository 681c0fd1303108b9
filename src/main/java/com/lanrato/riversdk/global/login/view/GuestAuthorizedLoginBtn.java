/*
 * The guest login button: BaseAuthorizedLoginButton with ANYNOMOUS_TYPE and the guest text and
 * colour resources. Clicks reach the listener with that type.
 */
package com.lanrato.riversdk.global.login.view;

import android.content.Context;

import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.global.account.listener.AuthorizedLoginListener;

public class GuestAuthorizedLoginBtn extends BaseAuthorizedLoginButton {
    public GuestAuthorizedLoginBtn(Context context, AuthorizedLoginListener listener, ResultCallback2 loginCallback) {
        super(context, UserType.ANYNOMOUS_TYPE, "g1_sdk_login_guest", "g1_sdk_login_guest_color", listener, loginCallback);
    }
}
