/*
 * Decides whether a game event should bring up a review request, and shows that request. Each
 * event check reads the config last given to setSDKReviewConfig. An event matches when its name
 * equals the config's eventName and, if the config's eventValue is non-empty, its value equals
 * that too. The matched id is written to shared preferences before the dialog is posted to the UI
 * thread. The confirm button's link goes to the listener set through setReviewDialogListener.
 */
package com.lanrato.riversdk.core.review;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.SPUtil;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.customdialog.CustomDialog;
import com.lanrato.riversdk.core.customdialog.model.BtnParams;
import com.lanrato.riversdk.core.customdialog.model.ContentParams;
import com.lanrato.riversdk.core.customdialog.model.DialogParams;
import com.lanrato.riversdk.core.customdialog.model.TitleParams;

import org.json.JSONObject;

/**
 * Asks for a review when the game reports the event of the server's "appScore" config
 * ({"id", "eventName", "eventValue" (empty: any value), "content", "btnText", "url"}). Each config
 * id is asked once per device; its review button hands the url to the ReviewDialogListener.
 */
public class GameReviewManager {
    private static final String PREF_STORAGE_NAME = "river_review";
    private static final String PREF_SHOWN_ID = "PREF_SHOWN_ID";

    public interface ReviewDialogListener {
        void openBrowserWithSession(Activity activity, String url);
    }

    /**
     * Volatile, so the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile GameReviewManager instance;
    private JSONObject reviewConfig;
    private ReviewDialogListener reviewDialogListener;

    private GameReviewManager() {
    }

    public static GameReviewManager getInstance() {
        if (instance == null) {
            synchronized (GameReviewManager.class) {
                if (instance == null) {
                    instance = new GameReviewManager();
                }
            }
        }
        return instance;
    }

    public void setSDKReviewConfig(Context context, JSONObject config) {
        reviewConfig = config;
    }

    public void setReviewDialogListener(ReviewDialogListener listener) {
        reviewDialogListener = listener;
    }

    /** Sent when a role enters a server: "appScoreShown", the id of the config last asked here. */
    public Bundle getSDKReviewConfigParams() {
        Activity activity = RiverSDKApplicationProxy.getCurrentActivity();
        Bundle params = new Bundle();
        params.putString("appScoreShown", activity == null ? "" : SPUtil.getString(activity, PREF_STORAGE_NAME, PREF_SHOWN_ID, ""));
        return params;
    }

    public void checkShowReviewDialog(final Activity activity, String eventName, String eventValue) {
        // The config is copied into a local, so a config replaced on another thread during the
        // check can't mix two configs, and this same object is the one passed to the dialog.
        final JSONObject config = reviewConfig;
        if (activity == null || config == null || !config.optString("eventName").equals(eventName)) {
            return;
        }
        String value = config.optString("eventValue");
        // An empty eventValue in the config matches any event value. For example, a config value
        // of "" with an event value of "5" passes, while a config value of "3" with an event value
        // of "5" returns here.
        if (!value.isEmpty() && !value.equals(eventValue)) {
            return;
        }
        // Without an id, eventName:eventValue is used as the key; for example, eventName lv with
        // eventValue 10 gives lv:10.
        String id = config.optString("id", eventName + ":" + value);
        // Only one id is stored, the one shown last. An id equal to it is skipped, but a different
        // id shown in between lets the earlier one through again. The null default means a first
        // check never matches, since optString never returns null.
        if (id.equals(SPUtil.getString(activity, PREF_STORAGE_NAME, PREF_SHOWN_ID, null))) {
            return;
        }
        // The id is saved before the dialog is posted, so a second matching event that arrives
        // before the UI thread runs is already blocked.
        SPUtil.putString(activity, PREF_STORAGE_NAME, PREF_SHOWN_ID, id);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showReviewDialog(activity, config);
            }
        });
    }

    private void showReviewDialog(Activity activity, JSONObject config) {
        // The button text falls back to the g1_sdk_review_btn_text resource when the config has no
        // btnText, and the config's url becomes the confirm button's link.
        DialogParams params = new DialogParams()
                .setTitleParams(new TitleParams().setText(ResourceUtils.getString(activity, "g1_sdk_review_title")))
                .setContentParams(new ContentParams().setText(config.optString("content")))
                .setConfirmBtnParams(new BtnParams().setText(config.optString("btnText",
                        ResourceUtils.getString(activity, "g1_sdk_review_btn_text"))).setLink(config.optString("url")))
                .setCancelBtnParams(new BtnParams().setText(ResourceUtils.getString(activity, "g1_sdk_later")));
        new CustomDialog(activity, params).setOpenLinkAction(new CustomDialog.OpenLinkListener() {
            @Override
            public void openLink(Activity activity, String url, boolean isConfirm) {
                // Only the confirm button forwards the link. With cancel, or with no listener set,
                // this callback does nothing.
                if (isConfirm && reviewDialogListener != null) {
                    reviewDialogListener.openBrowserWithSession(activity, url);
                }
            }
        }).show();
    }
}
