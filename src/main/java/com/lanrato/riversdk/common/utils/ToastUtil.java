package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    /** Shows the string resource of that name, on the main thread. */
    public static void toastByResName(final Context context, String resName) {
        final String text = ResourceUtils.getString(context, resName);
        TaskExecutor.getInstance().runOnUiThread(
                () -> Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show());
    }
}
