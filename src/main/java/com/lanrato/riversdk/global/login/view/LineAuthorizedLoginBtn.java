/*
 * The LINE login button: BaseAuthorizedLoginButton with LINE_TYPE and the LINE text and colour
 * resources. Clicks reach the listener with that type.
 */
package com.lanrato.riversdk.global.login.view;

import android.content.Context;

import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.global.account.listener.AuthorizedLoginListener;

public class LineAuthorizedLoginBtn extends BaseAuthorizedLoginButton {
    public LineAuthorizedLoginBtn(Context context, AuthorizedLoginListener listener, ResultCallback2 loginCallback) {
        super(context, UserType.LINE_TYPE, "g1_sdk_login_line", "g1_sdk_login_line_color", listener, loginCallback);
    }
}
