package com.lanrato.riversdk.core.customdialog;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.utils.SPUtil;

/**
 * Keeps the custom dialog on screen, the server's rule for closing it and the handler that opens
 * its links. Rule bits: 1 closes the dialog on login, 2 on role report.
 */
public class CustomDialogManager {
    private static final String PREF_STORAGE_NAME = "river_custom_dialog";
    private static final String PREF_CUSTOM_DIALOG_RULE = "PREF_CUSTOM_DIALOG_RULE";
    public static final int DISMISS_ON_LOGIN = 1;
    public static final int DISMISS_ON_ROLE_REPORT = 2;

    private static volatile CustomDialogManager instance;
    private CustomDialogActionHandler actionHandler;
    private CustomDialog currentDialog;

    private CustomDialogManager() {
    }

    public static CustomDialogManager getInstance() {
        if (instance == null) {
            synchronized (CustomDialogManager.class) {
                if (instance == null) {
                    instance = new CustomDialogManager();
                }
            }
        }
        return instance;
    }

    public static void setCustomDialogRule(Context context, int rule) {
        SPUtil.putInt(context, PREF_STORAGE_NAME, PREF_CUSTOM_DIALOG_RULE, rule);
    }

    public static boolean shouldDismissOnLogin(Context context) {
        return (SPUtil.getInt(context, PREF_STORAGE_NAME, PREF_CUSTOM_DIALOG_RULE, 0) & DISMISS_ON_LOGIN) != 0;
    }

    public static boolean shouldDismissOnRoleReport(Context context) {
        return (SPUtil.getInt(context, PREF_STORAGE_NAME, PREF_CUSTOM_DIALOG_RULE, 0) & DISMISS_ON_ROLE_REPORT) != 0;
    }

    public void setActionHandler(CustomDialogActionHandler actionHandler) {
        this.actionHandler = actionHandler;
    }

    void onShow(CustomDialog dialog) {
        currentDialog = dialog;
    }

    /** Closes the custom dialog on screen, if any; safe from any thread. */
    public void dismiss(Activity activity) {
        CustomDialog dialog = currentDialog;
        currentDialog = null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** Opens a button's link through the handler the server info set, by the button's action. */
    void openLink(Activity activity, String action, String link) {
        if (actionHandler == null) {
            return;
        }
        if ("openWebview".equals(action)) {
            actionHandler.openWebview(activity, link, false, false, null);
        } else {
            actionHandler.openBrowser(activity, link, false, false);
        }
    }
}
