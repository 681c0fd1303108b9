/*
 * Exposes one instance that forwards each game call to the registered SDKApiBase. The instance is
 * read afresh on every call, so a later setSDKApi takes effect at once. Besides forwarding, it
 * reorders the event-tracking arguments and turns local image paths into file Uris for sharing.
 * Lifecycle methods pass on the activity callbacks the game hands in.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.core.api.SDKApiBase;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.share.SocialType;

import java.io.File;
import java.util.List;

/**
 * The SDK as the game calls it. Every call goes to the SDKApiBase the application registered
 * (BaseSdkApplication); a call before that throws IllegalStateException.
 */
public class RiverSDKApi {

    private static final RiverSDKApi INSTANCE = new RiverSDKApi();

    /**
     * volatile, so an implementation set on one thread is seen by calls on any other thread
     * without locking.
     */
    private volatile SDKApiBase sdkApi;

    public static RiverSDKApi getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces any earlier implementation; setting null makes every later call throw
     * IllegalStateException again.
     */
    public void setSDKApi(SDKApiBase api) {
        sdkApi = api;
    }

    public SDKApiBase getSDKApi() {
        // Read once into a local, so the null check and the return see the same value even if
        // setSDKApi runs in between.
        SDKApiBase api = sdkApi;
        if (api == null) {
            throw new IllegalStateException("no SDK API registered; is the application a BaseSdkApplication?");
        }
        return api;
    }

    /** A local file path as a Uri, null for none. */
    private static Uri fileUri(String path) {
        // An empty or null path gives null, which tells the implementation that no image is given;
        // Uri.fromFile does not check that the file exists.
        return TextUtils.isEmpty(path) ? null : Uri.fromFile(new File(path));
    }

    public void sqSDKInit(Activity activity, SDKCallback callback) {
        getSDKApi().sqSDKInit(activity, callback);
    }

    public void sqSDKAutoLogin(Activity activity, SDKCallback callback) {
        getSDKApi().sqSDKAutoLogin(activity, callback);
    }

    public void sqSDKGuestLogin(Activity activity, SDKCallback callback) {
        getSDKApi().sqSDKGuestLogin(activity, callback);
    }

    public void sqSDKFacebookLogin(Activity activity, SDKCallback callback) {
        getSDKApi().sqSDKFacebookLogin(activity, callback);
    }

    public void sqSDKGoogleLogin(Activity activity, SDKCallback callback) {
        getSDKApi().sqSDKGoogleLogin(activity, callback);
    }

    public void sqSDKTwitterLogin(Activity activity, SDKCallback callback) {
        getSDKApi().sqSDKTwitterLogin(activity, callback);
    }

    public void sqSDKPresentLoginView(Activity activity, SDKCallback callback) {
        getSDKApi().sqSDKPresentLoginView(activity, callback);
    }

    public void sqSDKLogout(Context context, SDKCallback callback) {
        getSDKApi().sqSDKLogout(context, callback);
    }

    /**
     * With no implementation registered this throws like every other call rather than answering
     * false.
     */
    public boolean sqSDKhasLogin() {
        return getSDKApi().sqSDKhasLogin();
    }

    public void sqSDKBindPlatform(Activity activity, UserType userType, SDKCallback callback) {
        getSDKApi().sqSDKBindPlatform(activity, userType, callback);
    }

    public void sqSDKSetAccountBindCallback(SDKCallback callback) {
        getSDKApi().sqSDKSetAccountBindCallback(callback);
    }

    public void sqSDKSetSwitchAccountCallback(SDKCallback callback) {
        getSDKApi().sqSDKSetSwitchAccountCallback(callback);
    }

    public void sqSDKReportServerCode(Activity activity, Bundle paramsBundle) {
        getSDKApi().sqSDKReportServerCode(activity, paramsBundle);
    }

    /** Takes name, type, value (the game's order) and hands on type, name, value. */
    public void sqSDKTrackGameEvent(String eventName, String eventType, String eventValue) {
        // For example ("level_up", "custom", "5") from the game reaches the implementation as
        // ("custom", "level_up", "5").
        getSDKApi().sqSDKTrackGameEvent(eventType, eventName, eventValue);
    }

    public void sqSDKInAppPurchase(Activity activity, Bundle purchaseBundle, SDKCallback callback) {
        getSDKApi().sqSDKInAppPurchase(activity, purchaseBundle, callback);
    }

    public void sqSDKRequestGoogleSkuDetail(Activity activity, List<String> productIds, SDKCallback callback) {
        getSDKApi().sqSDKRequestGoogleSkuDetail(activity, productIds, callback);
    }

    /** Shares a link (title, url) or the image at the local imagePath. */
    public void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String title, String url,
                                      String imagePath, SDKCallback callback) {
        // An empty imagePath gives a null Uri, so the share carries only the title and url.
        getSDKApi().sqSDKShareToSocialAPP(activity, socialType, title, url, fileUri(imagePath), callback);
    }

    /** Shares the image at the local imagePath and asks for the award of the role. */
    public void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String awardId, String imagePath,
                                      String serverId, String roleId, String roleName, SDKCallback callback) {
        // The path is converted the same way as for the link share; award and role fields pass
        // through unchanged.
        getSDKApi().sqSDKShareToSocialAPP(activity, socialType, awardId, fileUri(imagePath), serverId, roleId,
                roleName, callback);
    }

    public void sqSDKSetLocalLanguage(Activity activity, int language) {
        getSDKApi().sqSDKSetLocalLanguage(activity, language);
    }

    public void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback callback) {
        getSDKApi().sqSDKPresentUserCenterView(activity, callback);
    }

    public void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback) {
        getSDKApi().sqSDKPresentFAQView(activity, callback);
    }

    public void sqSDKOpenLink(Activity activity, String url, ShowViewCallback callback) {
        getSDKApi().sqSDKOpenLink(activity, url, callback);
    }

    public void sqSDKExitGame(Activity activity, SDKCallback callback) {
        // The implementation owns the exit flow; the default in SDKApiBase asks the player in a
        // dialog and can end the process.
        getSDKApi().sqSDKExitGame(activity, callback);
    }

    public void onCreate(Activity activity) {
        // Lifecycle calls also go through getSDKApi, so one arriving before an API is registered
        // throws instead of being ignored.
        getSDKApi().onCreate(activity);
    }

    public void onStart(Activity activity) {
        getSDKApi().onStart(activity);
    }

    public void onRestart(Activity activity) {
        getSDKApi().onRestart(activity);
    }

    public void onResume(Activity activity) {
        getSDKApi().onResume(activity);
    }

    public void onPause(Activity activity) {
        getSDKApi().onPause(activity);
    }

    public void onStop(Activity activity) {
        getSDKApi().onStop(activity);
    }

    public void onDestroy(Activity activity) {
        getSDKApi().onDestroy(activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        getSDKApi().onNewIntent(activity, intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // All four arguments pass through unchanged; the default SDKApiBase does nothing with
        // them.
        getSDKApi().onActivityResult(activity, requestCode, resultCode, data);
    }
}
