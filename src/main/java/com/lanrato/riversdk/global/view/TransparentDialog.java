/*
 * Covers the screen with a full-size, see-through dialog that the back key cannot close. It
 * reports each completed touch to the listener, which gets the dialog to dismiss or keep.
 */
package com.lanrato.riversdk.global.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/** A see-through screen cover; touching it hands the dialog to the listener. */
public class TransparentDialog extends Dialog {

    public interface OnTouchListener {
        void onTouch(Dialog dialog);
    }

    private final OnTouchListener listener;

    public TransparentDialog(Context context, OnTouchListener listener) {
        super(context);
        this.listener = listener;
        // Neither back nor an outside touch closes it; only a dismiss call in code does.
        setCancelable(false);
        setContentView(new View(context));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reacting only to ACTION_UP gives one callback per tap; returning true marks every event
        // as handled.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            listener.onTouch(this);
        }
        return true;
    }
}
