/*
 * Builds the dialog's view tree in code at construction: a vertical column of optional title and
 * content text views over a white row of up to two equal-width buttons. show registers the dialog
 * with CustomDialogManager so the manager can close it later. Each button's click reads the link
 * listener at click time, so setOpenLinkAction may be called after construction.
 */
package com.lanrato.riversdk.core.customdialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.customdialog.model.BtnParams;
import com.lanrato.riversdk.core.customdialog.model.DialogParams;

/**
 * A notice dialog built from DialogParams: title, content, then the cancel and confirm buttons
 * (ids android.R.id.button2 and button1). A button click closes the dialog and hands its link to
 * the OpenLinkListener; without one, the confirm link goes to CustomDialogManager's handler.
 */
public class CustomDialog extends Dialog {

    public interface OpenLinkListener {
        void openLink(Activity activity, String url, boolean isConfirm);
    }

    private final Activity activity;
    private OpenLinkListener openLinkListener;

    public CustomDialog(Activity activity, DialogParams params) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        float density = activity.getResources().getDisplayMetrics().density;
        // Spacing is 16 dp turned into pixels; at density 2.0 that is 32 px.
        int pad = (int) (16 * density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        if (params.getTitleParams() != null) {
            TextView title = text(params.getTitleParams().getText(), params.getTitleParams().getBgDrawable(), pad);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setGravity(Gravity.CENTER);
            root.addView(title);
        }
        if (params.getContentParams() != null) {
            TextView content = text(params.getContentParams().getText(), params.getContentParams().getBgDrawable(), pad);
            content.setId(android.R.id.message);
            root.addView(content);
        }
        LinearLayout buttons = new LinearLayout(activity);
        buttons.setBackgroundColor(Color.WHITE);
        buttons.setPadding(pad, 0, pad, pad);
        // Cancel is added before confirm, so it sits on the left; a null BtnParams adds no button,
        // and a single button fills the row.
        addButton(buttons, params.getCancelBtnParams(), false, android.R.id.button2, "g1_sdk_negative_btn_bg", 0xFF333333);
        addButton(buttons, params.getConfirmBtnParams(), true, android.R.id.button1, "g1_sdk_positive_btn_bg", Color.WHITE);
        root.addView(buttons);
        setContentView(root);
    }

    public CustomDialog setOpenLinkAction(OpenLinkListener openLinkListener) {
        this.openLinkListener = openLinkListener;
        return this;
    }

    @Override
    public void show() {
        // Registering before super.show lets CustomDialogManager.dismiss reach this dialog as soon
        // as it is shown.
        CustomDialogManager.getInstance().onShow(this);
        super.show();
    }

    private TextView text(String text, Drawable bg, int pad) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(0xFF333333);
        view.setPadding(pad, pad, pad, pad);
        // Without a background from the params the part gets plain white, matching the button row.
        view.setBackground(bg != null ? bg : new ColorDrawable(Color.WHITE));
        return view;
    }

    @SuppressWarnings("deprecation")
    private void addButton(LinearLayout row, final BtnParams btn, final boolean isConfirm, int id, String bgName, int color) {
        if (btn == null) {
            return;
        }
        Button button = new Button(activity);
        button.setId(id);
        button.setText(btn.getText());
        // A text color the button params leave unset falls back to the given default: dark grey
        // for cancel, white for confirm.
        button.setTextColor(btn.getTextColor() != null ? btn.getTextColor() : color);
        button.setBackground(btn.getBgDrawable() != null ? btn.getBgDrawable()
                : activity.getResources().getDrawable(ResourceUtils.getDrawableId(activity, bgName)));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before any link is handled. A set listener gets every click of
                // either button, even with a null or empty link; only without one does the manager
                // step in, and then only for a confirm button with a non-empty link.
                dismiss();
                if (openLinkListener != null) {
                    openLinkListener.openLink(activity, btn.getLink(), isConfirm);
                } else if (isConfirm && !TextUtils.isEmpty(btn.getLink())) {
                    CustomDialogManager.getInstance().openLink(activity, btn.getAction(), btn.getLink());
                }
            }
        });
        // Zero width with weight 1 shares the row equally between the buttons, with 4 dp on each
        // side of each.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        int margin = (int) (4 * activity.getResources().getDisplayMetrics().density);
        lp.setMargins(margin, 0, margin, 0);
        row.addView(button, lp);
    }
}
