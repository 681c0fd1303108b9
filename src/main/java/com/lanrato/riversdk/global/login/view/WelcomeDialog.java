/*
 * Shows the text as black on white in a dialog that cannot be cancelled. A main-looper Handler
 * then dismisses it and calls the listener, if one was given.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/** Greets the user for a moment after a login, then closes and tells the listener. */
public class WelcomeDialog extends Dialog {
    /**
     * In milliseconds: 2000 is two seconds.
     */
    public static final long SHOW_MILLIS = 2000;

    public interface FinishListener {
        void onFinished();
    }

    public WelcomeDialog(Context context, String text, final FinishListener listener) {
        super(context);
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(Color.WHITE);
        view.setPadding(48, 32, 48, 32);
        setContentView(view);
        // Back and outside taps cannot close it early, so the listener is only reached through the
        // timer.
        setCancelable(false);
        // The timer starts when the dialog is built, not when it is shown, so a late show() leaves
        // it on screen for less time.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
                if (listener != null) {
                    listener.onFinished();
                }
            }
        }, SHOW_MILLIS);
    }
}
