/*
 * Resource strategy that supplies the privacy dialog: subclasses report through isEnabled whether
 * the dialog is used, and createDialog builds it for an activity and callback.
 */
package com.lanrato.riversdk.global.resource;

import android.app.Activity;

import com.lanrato.riversdk.core.callback.PrivacyCallback;
import com.lanrato.riversdk.core.view.PrivacyDialog;

public abstract class PrivayDialogProvider extends ResourceStraegy {

    public abstract boolean isEnabled();

    public abstract PrivacyDialog createDialog(Activity activity, PrivacyCallback callback);

}
