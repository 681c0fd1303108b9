/*
 * Base for agreement dialogs built in code. A subclass builds a body view and calls setUp with the
 * title and button texts. The constructor drops the window title and turns off cancelling, so only
 * the buttons close the dialog. A click is routed by button id to onConfirmClick or onCancelClick,
 * which dismiss the dialog before calling the callback, and subclasses may override those two. The
 * activity is kept for the dialog's life, because the text, dp and view-building helpers all use
 * it.
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.PrivacyCallback;

/**
 * Base of the agreement dialogs: a title, a body and the cancel / confirm buttons (ids
 * android.R.id.button2 / button1), which close the dialog and tell the callback. It can only be
 * left through its buttons. Texts come from the application's resources, whose locale the SDK
 * language sets.
 */
public abstract class PrivacyDialog extends Dialog {
    protected final Activity activity;
    protected final PrivacyCallback callback;

    protected PrivacyDialog(Activity activity, PrivacyCallback callback) {
        super(activity);
        this.activity = activity;
        this.callback = callback;
        // requestWindowFeature must run before setContentView, which setUp calls, so it sits in
        // the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
    }

    protected String text(String name) {
        // Resolved through the application context, whose resource locale follows the SDK
        // language.
        return ResourceUtils.getString(activity.getApplicationContext(), name);
    }

    protected int dp(int value) {
        // Truncates toward zero; for example, at density 2.625, dp(4) is 10.5 and becomes 10.
        return (int) (value * activity.getResources().getDisplayMetrics().density);
    }

    protected TextView textView(String text) {
        TextView view = new TextView(activity);
        // Every body text made here gets the id android.R.id.message, so when a body holds
        // several, a lookup by that id finds only the first.
        view.setId(android.R.id.message);
        view.setText(text);
        view.setTextColor(0xFF333333);
        view.setPadding(0, dp(12), 0, dp(12));
        return view;
    }

    /** Lays out the dialog; cancelText null leaves out the cancel button. */
    protected void setUp(String title, View body, String cancelText, String confirmText) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(dp(16), dp(16), dp(16), dp(16));
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextColor(0xFF222222);
        titleView.setTextSize(18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        root.addView(titleView);
        root.addView(body);
        LinearLayout buttons = new LinearLayout(activity);
        // With cancelText null, only the confirm button is added, and its weight of 1 makes it
        // fill the row.
        if (cancelText != null) {
            buttons.addView(button(cancelText, android.R.id.button2, "g1_sdk_negative_btn_bg", 0xFF333333), weight());
        }
        buttons.addView(button(confirmText, android.R.id.button1, "g1_sdk_positive_btn_bg", Color.WHITE), weight());
        root.addView(buttons);
        setContentView(root);
    }

    protected void onConfirmClick() {
        dismiss();
        callback.onConfirm();
    }

    protected void onCancelClick() {
        dismiss();
        callback.onCancel();
    }

    private LinearLayout.LayoutParams weight() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        lp.setMargins(dp(4), 0, dp(4), 0);
        return lp;
    }

    @SuppressWarnings("deprecation")
    private Button button(String text, final int id, String bgName, int textColor) {
        Button button = new Button(activity);
        button.setId(id);
        button.setText(text);
        button.setTextColor(textColor);
        // The background drawable is looked up by name through ResourceUtils against the activity.
        button.setBackground(activity.getResources().getDrawable(ResourceUtils.getDrawableId(activity, bgName)));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (id == android.R.id.button1) {
                    onConfirmClick();
                } else {
                    onCancelClick();
                }
            }
        });
        return button;
    }
}
