/*
 * Builds its layout in code: a title, then one login button per configured type, in a centered
 * vertical column inside a ScrollView. Each button gets this activity as its
 * AuthorizedLoginListener and the one result callback built in onCreate. onAuthorizedLogin starts
 * the login through LoginController. On success the controller is told, the data goes to the game
 * if a LOGIN callback is registered, and the activity finishes. On error or failure a toast shows
 * the message.
 */
package com.lanrato.riversdk.core.login.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.global.account.listener.AuthorizedLoginListener;
import com.lanrato.riversdk.global.helper.LoginButtonFactory;
import com.lanrato.riversdk.global.login.LoginController;
import com.lanrato.riversdk.global.login.view.BaseAuthorizedLoginButton;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The login view: a button for each type of g1_sdk_third_login_type_array (one per kind of button).
 * A login made here goes to the game through the LOGIN callback and closes the view; a failed one
 * is shown and the view stays.
 */
public class SDKLoginActivity extends Activity implements AuthorizedLoginListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        // Padding and margins are raw pixels, not density-independent units, so their size on
        // screen varies by device density.
        root.setPadding(64, 64, 64, 64);
        TextView title = new TextView(this);
        title.setText(ResourceUtils.getString(this, "g1_sdk_login_title"));
        title.setTextSize(20);
        title.setGravity(Gravity.CENTER);
        root.addView(title);
        // One callback is shared by every button. onError routes to onFailure, so both kinds of
        // failure show the same toast and leave the activity open.
        ResultCallback2<Map<String, String>> loginCallback = new ResultCallback2<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> data) {
                // onLoginFinished runs before the game hears of the login. If no LOGIN callback is
                // registered, the data is not dispatched, but the activity still finishes.
                LoginController.getInstance().onLoginFinished(SDKLoginActivity.this);
                ResultCallback callback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
                if (callback != null) {
                    LoginController.getInstance().dispatchResult(data, callback);
                }
                finish();
            }

            @Override
            public void onError(int code, String msg) {
                onFailure(code, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                Toast.makeText(SDKLoginActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        };
        // Holds button classes already added. Two types whose factory buttons share a class give a
        // single button, the first in array order.
        Set<Class<?>> shown = new HashSet<>();
        // The order of the string array sets the order of the buttons from top to bottom. A type
        // the factory returns null for adds nothing.
        for (String name : getResources().getStringArray(ResourceUtils.getArrayId(this, "g1_sdk_third_login_type_array"))) {
            BaseAuthorizedLoginButton button = LoginButtonFactory.createLoginButton(UserType.toUserType(name), this, this, loginCallback);
            if (button != null && shown.add(button.getClass())) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.topMargin = 24;
                root.addView(button, params);
            }
        }
        ScrollView scroll = new ScrollView(this); // every button keeps its height on a short screen
        // Lets the column fill the screen's height when it is shorter than the screen, so the
        // column's CENTER gravity can center it vertically.
        scroll.setFillViewport(true);
        scroll.addView(root);
        setContentView(scroll);
    }

    @Override
    public void onAuthorizedLogin(UserType type, ResultCallback2<Map<String, String>> loginCallback) {
        // Starts the login for the chosen type with this activity. Its outcome arrives on the
        // loginCallback handed in.
        LoginController.getInstance().login(this, type, null, loginCallback);
    }
}
