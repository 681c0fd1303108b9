/*
 * Shows a PrivacyDialog with a prompt, a numeric age field of up to three characters and a confirm
 * button. A non-empty entry reaches the AgeListener once. The threshold comes from an integer
 * resource and is also formatted into the prompt.
 */
package com.lanrato.riversdk.global.view;

import android.app.Activity;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.view.PrivacyDialog;
import com.lanrato.riversdk.global.listener.AgeListener;

/**
 * Asks the user's age (field android.R.id.edit). An age below the rating g1_age_level is under
 * age; an empty field keeps the dialog open.
 */
public class AgeClassificationDialog extends PrivacyDialog {
    private final AgeListener listener;
    private final int requiredAge;
    private final EditText ageInput;

    public AgeClassificationDialog(Activity activity, AgeListener listener) {
        super(activity, null);
        this.listener = listener;
        // The threshold is read once, here. With a resource of 18, entering "17" calls
        // underRequiredAge and "18" calls satifyRequiredAge.
        requiredAge = activity.getResources().getInteger(ResourceUtils.getIntegerId(activity, "g1_age_level"));
        ageInput = new EditText(activity);
        ageInput.setId(android.R.id.edit);
        ageInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Three characters keep the parsed number far below int overflow.
        ageInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        ageInput.setHint(text("g1_sdk_age_hint"));
        LinearLayout body = new LinearLayout(activity);
        body.setOrientation(LinearLayout.VERTICAL);
        body.addView(textView(String.format(text("g1_sdk_age_content"), requiredAge)));
        body.addView(ageInput);
        setUp(text("g1_sdk_age_title"), body, null, text("g1_sdk_dialog_confirm_btn_text"));
    }

    public void showDialog() {
        show();
    }

    @Override
    protected void onConfirmClick() {
        String age = ageInput.getText().toString().trim();
        // A blank or space-only entry shows the hint as an error and leaves the dialog open.
        if (age.isEmpty()) {
            ageInput.setError(text("g1_sdk_age_hint"));
            return;
        }
        // The dialog is dismissed before either listener method runs.
        dismiss();
        if (Integer.parseInt(age) < requiredAge) {
            listener.underRequiredAge();
        } else {
            listener.satifyRequiredAge();
        }
    }
}
