package com.lanrato.riversdk.global.resource;

import android.app.Activity;

/**
 * Shows the SDK's notice dialog: content, a button that opens url, and a closing button.
 */
public abstract class UIAdapter extends ResourceStraegy {

    public abstract void showDialog(Activity activity, String content, String btnText, String url);
}
