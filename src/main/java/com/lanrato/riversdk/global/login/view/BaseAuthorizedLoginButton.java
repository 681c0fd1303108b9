/*
 * A Button whose subclasses each pass one UserType and two resource names. The text is white, and
 * the background is a StateListDrawable built from the named colour. The pressed shade halves each
 * RGB channel, so 0xFF8040 becomes 0x7F4020, always fully opaque. A click hands the type and the
 * login callback to the listener.
 */
package com.lanrato.riversdk.global.login.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.Button;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.global.account.listener.AuthorizedLoginListener;

import java.util.Map;

/** A login button of one type: its text and colour (darker while pressed) come from the resources named, a press goes to the listener. */
public class BaseAuthorizedLoginButton extends Button {

    /**
     * The raw callback is cast at click time. Generics are erased, so a callback of another type
     * fails only when it is given a result.
     */
    @SuppressWarnings("unchecked")
    protected BaseAuthorizedLoginButton(Context context, final UserType userType, String textName, String colorName,
                                        final AuthorizedLoginListener listener, final ResultCallback2 loginCallback) {
        super(context);
        setText(ResourceUtils.getString(context, textName));
        setTextColor(Color.WHITE);
        int color = ResourceUtils.getColor(context, colorName);
        StateListDrawable background = new StateListDrawable();
        // The pressed state must be added first. StateListDrawable uses the first matching entry,
        // and the empty set added next matches every state.
        background.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(Color.rgb(Color.red(color) / 2, Color.green(color) / 2, Color.blue(color) / 2)));
        background.addState(new int[0], new ColorDrawable(color));
        setBackground(background);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAuthorizedLogin(userType, (ResultCallback2<Map<String, String>>) loginCallback);
            }
        });
    }
}
