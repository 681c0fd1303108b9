/*
 * Builds a dialog view in code: a vertical white panel with a title line, a message line and a
 * right-aligned button row. Both buttons are created hidden and become visible only when
 * setPositiveButton or setNegativeButton gives them text and a listener. A new listener replaces
 * the previous one, and nothing here dismisses the dialog on a click.
 */
package com.lanrato.riversdk.core.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A plain dialog: title, message and up to two buttons (each hidden until set). */
public class CommonAlertDialog extends Dialog {
    private final TextView titleView;
    private final TextView messageView;
    private final Button positiveButton;
    private final Button negativeButton;

    public CommonAlertDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // These padding values are raw pixels, not dp, so the same numbers cover less space on
        // denser screens.
        root.setPadding(48, 32, 48, 32);
        root.setBackgroundColor(Color.WHITE);
        titleView = addText(root, 20);
        messageView = addText(root, 16);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        // The negative button is added first, so when both are set it sits to the left of the
        // positive one.
        negativeButton = addButton(buttons);
        positiveButton = addButton(buttons);
        root.addView(buttons);
        setContentView(root);
    }

    private TextView addText(LinearLayout root, int size) {
        TextView view = new TextView(getContext());
        view.setTextColor(Color.BLACK);
        view.setTextSize(size);
        view.setPadding(0, 0, 0, 24);
        root.addView(view);
        return view;
    }

    private Button addButton(LinearLayout parent) {
        Button button = new Button(getContext());
        button.setVisibility(View.GONE);
        parent.addView(button);
        return button;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Writes into the built title view instead of the window's own title.
        titleView.setText(title);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public void setPositiveButton(CharSequence text, View.OnClickListener listener) {
        setButton(positiveButton, text, listener);
    }

    public void setNegativeButton(CharSequence text, View.OnClickListener listener) {
        setButton(negativeButton, text, listener);
    }

    private static void setButton(Button button, CharSequence text, View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }
}
