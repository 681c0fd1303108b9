/*
 * Base of an SDK implementation. It declares the login, bind, report, share, view and language
 * operations a build must supply, and gives defaults for the rest. Lifecycle hooks and the two
 * callback setters do nothing unless overridden. Purchases go to a PurchaseBusiness made lazily
 * through createPurchaseBusiness, link shares go to ShareManager, and the login check reads
 * SdkInfo. Exit asks the player in a dialog on the main thread.
 */
package com.lanrato.riversdk.core.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.SdkInfo;
import com.lanrato.riversdk.core.purchase.business.PurchaseBusiness;
import com.lanrato.riversdk.core.share.ShareManager;
import com.lanrato.riversdk.core.share.SocialType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK API a build implements (GlobalSDKApi); RiverSDKApi hands every call of the game to it.
 * Result codes: 1 success, anything else failure with "msg".
 */
public abstract class SDKApiBase {

    private static final String TAG = "SDKApiBase";

    /**
     * Made on the first getPurchaseBusiness call and reused for every later purchase and SKU
     * query; guarded by this object's lock.
     */
    private PurchaseBusiness purchaseBusiness;

    /**
     * Called only from getPurchaseBusiness here, which always passes "1".
     */
    public abstract PurchaseBusiness createPurchaseBusiness(String purchaseMode);

    protected abstract int getPurchaseErrDialogThemeColorRes(Context context);

    /** The purchase business of this build (mode "1"), made on first use. */
    public synchronized PurchaseBusiness getPurchaseBusiness() {
        // synchronized, so two threads purchasing at once do not each create their own business.
        if (purchaseBusiness == null) {
            purchaseBusiness = createPurchaseBusiness("1");
        }
        return purchaseBusiness;
    }

    /** Answers the callback with the code and {"msg": msg}. */
    protected void errorCallback(int code, String msg, ResultCallback callback) {
        // A fresh map on each call, so the receiver may keep or change it.
        Map<String, String> data = new HashMap<>();
        data.put("msg", msg);
        // A null callback throws NullPointerException here.
        callback.onResult(code, data);
    }

    /**
     * These hooks are empty; a subclass overrides only the ones it needs, and RiverSDKApi forwards
     * all of them.
     */
    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public abstract void sqSDKInit(Activity activity, SDKCallback callback);

    public abstract void sqSDKAutoLogin(Activity activity, SDKCallback callback);

    public abstract void sqSDKGuestLogin(Activity activity, SDKCallback callback);

    public abstract void sqSDKFacebookLogin(Activity activity, SDKCallback callback);

    public abstract void sqSDKGoogleLogin(Activity activity, SDKCallback callback);

    public abstract void sqSDKTwitterLogin(Activity activity, SDKCallback callback);

    public abstract void sqSDKLineLogin(Activity activity, SDKCallback callback);

    public abstract void sqSDKNaverLogin(Activity activity, SDKCallback callback);

    public abstract void sqSDKHuaweiLogin(Activity activity, SDKCallback callback);

    public abstract void sqSDKPresentLoginView(Activity activity, SDKCallback callback);

    public abstract void sqSDKLogout(Context context, SDKCallback callback);

    /**
     * Reads SdkInfo's shared state, so it reflects whatever the login flow last recorded there.
     */
    public boolean sqSDKhasLogin() {
        return SdkInfo.getInstance().isLogin();
    }

    public abstract void sqSDKBindPlatform(Activity activity, UserType userType, SDKCallback callback);

    public abstract void sqSDKUnbindPlatform(Activity activity, UserType userType, SDKCallback callback);

    /**
     * The default drops the callback, so bind events reach the game only if a subclass keeps it.
     */
    public void sqSDKSetAccountBindCallback(SDKCallback callback) {
    }

    public void sqSDKSetSwitchAccountCallback(SDKCallback callback) {
    }

    public abstract void sqSDKSetAdChannelDataCallback(Activity activity, SDKCallback callback);

    public abstract void sqSDKReportServerCode(Activity activity, String serverCode, String roleId, String roleName);

    public abstract void sqSDKReportServerCode(Activity activity, Bundle paramsBundle);

    /**
     * Takes the type first; RiverSDKApi swaps the game's name-then-type order into this one.
     */
    public abstract void sqSDKTrackGameEvent(String eventType, String eventName, String eventValue);

    /** Only logs here; a build that reports to Google analytics overrides it. */
    @Deprecated
    public void sqSDKReportGoogleEvent(Context context, String eventName, String eventValue) {
        // Debug level, so the line shows only while LogHelper's debug flag is on.
        LogHelper.d(TAG, "sqSDKReportGoogleEvent " + eventName + "=" + eventValue);
    }

    public void sqSDKInAppPurchase(Activity activity, Bundle purchaseBundle, SDKCallback callback) {
        // Every purchase shares the one PurchaseBusiness made on first use.
        getPurchaseBusiness().purchase(activity, purchaseBundle, callback);
    }

    public void sqSDKRequestGoogleSkuDetail(Activity activity, List<String> productIds, SDKCallback callback) {
        // SKU queries use the same PurchaseBusiness as purchases.
        getPurchaseBusiness().requestSkuDetails(activity, productIds, callback);
    }

    /** Shares a link (title and url) or, with imgUri, an image. */
    public void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String title, String url,
                                      Uri imgUri, SDKCallback callback) {
        // imgUri is null when RiverSDKApi got an empty image path; ShareManager receives all
        // values as given.
        ShareManager.getInstance().share(activity, socialType, title, url, imgUri, callback);
    }

    public abstract void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String awardId,
                                               Uri imgUri, String serverId, String roleId, String roleName,
                                               SDKCallback callback);

    public abstract void sqSDKSetLocalLanguage(Activity activity, int iso);

    public abstract void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback callback);

    public abstract void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback);

    public abstract void sqSDKPresentLocalFAQView(Activity activity, ShowViewCallback callback);

    public abstract void sqSDKOpenLink(Activity activity, String url, ShowViewCallback callback);

    public abstract void sqSDKOpenGameHelper(Activity activity);

    /**
     * Asks the player whether to leave the game. Yes answers 1, finishes the activity and ends
     * the process; no answers 0 with "msg" "cancel".
     */
    public void sqSDKExitGame(final Activity activity, final SDKCallback callback) {
        // The dialog must be built on the main thread; runOnUiThread runs it at once there and
        // posts it from any other thread.
        TaskExecutor.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Texts come from string resources looked up by name, so a missing one shows as
                // empty text. setCancelable(false) stops back or an outside tap from closing the
                // dialog, so the callback is answered only through the two buttons.
                new AlertDialog.Builder(activity)
                        .setTitle(ResourceUtils.getString(activity, "g1_sdk_exit_title"))
                        .setMessage(ResourceUtils.getString(activity, "g1_sdk_exit_message"))
                        .setPositiveButton(ResourceUtils.getString(activity, "g1_sdk_exit_confirm"),
                                (dialog, which) -> {
                                    // The callback is answered before finish and killProcess,
                                    // since nothing after killProcess runs.
                                    callback.onResult(1, new HashMap<String, String>());
                                    activity.finish();
                                    // Ends this app's process at once, so work that finish leaves
                                    // queued does not get to run.
                                    Process.killProcess(Process.myPid());
                                })
                        .setNegativeButton(ResourceUtils.getString(activity, "g1_sdk_exit_cancel"),
                                (dialog, which) -> errorCallback(0, "cancel", callback))
                        .setCancelable(false)
                        .show();
            }
        });
    }
}
