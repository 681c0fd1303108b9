/*
 * Builds an ACTION_SEND intent from either an image or a text link, launches it, and reports to an
 * SDKCallback. Both share methods go through startShare, which calls fail and returns false for
 * each problem, so the public methods only add their success path. The plain share reports success
 * once startActivity returns without throwing. The award share instead passes awardInfo to
 * ShareModel.requestShareAward, then reports success with the server's data fields merged in, or
 * forwards the server's error or failure code. Success is code 1 with a msg entry.
 */
package com.lanrato.riversdk.core.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.global.model.ShareModel;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Shares a link or an image through Intent.ACTION_SEND, straight to the social app when it is
 * installed, else through the system chooser; an award share then asks the game's server for the
 * award. The callback gets 1 with "msg" on success, or the failure code with "msg".
 */
public class ShareManager {
    private static final String TAG = "ShareManager";
    /** No SocialType was given (the page named an unknown one). */
    public static final int CODE_UNSUPPORTED_TYPE = 10003;
    /** Neither a link nor an image to share. */
    public static final int CODE_NOTHING_TO_SHARE = 10004;
    /** The image is not a readable file. */
    public static final int CODE_IMAGE_NOT_FOUND = 10005;
    /** No app on the device takes the share. */
    public static final int CODE_NO_SHARE_APP = 10006;

    private static final ShareManager instance = new ShareManager();

    private ShareManager() {
    }

    public static ShareManager getInstance() {
        return instance;
    }

    /** Shares a link (content and url) or, when imgUri is given, an image. */
    public void share(Activity activity, SocialType socialType, String content, String url, Uri imgUri,
                      SDKCallback callback) {
        LogHelper.d(TAG, "share socialType=" + socialType + " content=" + content + " url=" + url + " imgUri=" + imgUri);
        // startShare has already called back on failure, so success is sent only when it returns
        // true; the result then holds just the localized msg.
        if (startShare(activity, socialType, content, url, imgUri, callback)) {
            callback.onResult(1, message(activity, "g1_sdk_share_success"));
        }
    }

    /** Shares the image, then asks the server for the award of the role in awardInfo. */
    public void share(final Activity activity, ShareModel shareModel, ShareAwardInfo awardInfo, SocialType socialType,
                      Uri imgUri, final SDKCallback callback) {
        LogHelper.d(TAG, "share award " + awardInfo + " socialType=" + socialType + " imgUri=" + imgUri);
        // The award request follows the launch of the intent at once; no result from the share
        // target is awaited.
        if (!startShare(activity, socialType, null, null, imgUri, callback)) {
            return;
        }
        shareModel.requestShareAward(activity, awardInfo, new ResultCallback2<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject data) {
                // Server data keys are copied as strings over the msg map, so a data key named msg
                // replaces the local success text.
                Map<String, String> result = message(activity, "g1_sdk_share_success");
                if (data != null) {
                    for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        result.put(key, data.optString(key));
                    }
                }
                callback.onResult(1, result);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // The server's error and the transport failure both reach the game through the
                // same fail path, each with its own code.
                fail(callback, errorCode, errorMsg);
            }

            @Override
            public void onFailure(int failureCode, String failureMsg) {
                fail(callback, failureCode, failureMsg);
            }
        });
    }

    /** Starts the share intent; on any reason it can't, calls back the failure and answers false. */
    private boolean startShare(final Activity activity, SocialType socialType, String content, String url, Uri imgUri,
                               SDKCallback callback) {
        // The null type check comes first, so an unknown type fails with 10003 even when there is
        // something to share.
        if (socialType == null) {
            return fail(callback, CODE_UNSUPPORTED_TYPE, ResourceUtils.getString(activity, "g1_sdk_share_unsupported"));
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        // An image takes precedence over a link: when imgUri is non-empty, url and content are
        // ignored.
        if (imgUri != null && !TextUtils.isEmpty(imgUri.toString())) {
            Uri stream = imgUri;
            if (!"content".equals(imgUri.getScheme())) {
                File file = new File(imgUri.getPath());
                if (!file.isFile()) {
                    return fail(callback, CODE_IMAGE_NOT_FOUND, ResourceUtils.getString(activity, "g1_sdk_share_image_not_found"));
                }
                try {
                    // Turns the file into a content Uri from the app's FileProvider, using the
                    // authority packageName plus ".fileprovider". A file outside the provider's
                    // configured paths throws IllegalArgumentException, which is reported as image
                    // not found.
                    stream = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                } catch (IllegalArgumentException e) {
                    LogHelper.e(TAG, "image outside the shared folders: " + e);
                    return fail(callback, CODE_IMAGE_NOT_FOUND, ResourceUtils.getString(activity, "g1_sdk_share_image_not_found"));
                }
            }
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, stream);
            // Grants the receiving app read access to the content Uri for this intent.
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else if (!TextUtils.isEmpty(url)) {
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_SUBJECT, content);
            // The text is content and url on two lines, or the url alone when content is empty;
            // for example, content C with url U gives "C\nU".
            send.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(content) ? url : content + "\n" + url);
        } else {
            return fail(callback, CODE_NOTHING_TO_SHARE, ResourceUtils.getString(activity, "g1_sdk_share_nothing"));
        }
        final Intent intent;
        // Targets the social app directly when its package is installed. OTHER's null package
        // makes isInstalled false, so OTHER always takes the chooser.
        if (isInstalled(activity, socialType.getPackageName())) {
            send.setPackage(socialType.getPackageName());
            intent = send;
        } else {
            intent = Intent.createChooser(send, ResourceUtils.getString(activity, "g1_sdk_share_title"));
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return fail(callback, CODE_NO_SHARE_APP, ResourceUtils.getString(activity, "g1_sdk_share_no_app"));
        }
        return true;
    }

    /**
     * Checks installation by asking PackageManager for the package info; NameNotFoundException
     * means the package is absent.
     */
    private static boolean isInstalled(Activity activity, String packageName) {
        if (packageName == null) {
            return false;
        }
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static Map<String, String> message(Activity activity, String name) {
        Map<String, String> result = new HashMap<>();
        result.put("msg", ResourceUtils.getString(activity, name));
        return result;
    }

    /**
     * Always returns false, so startShare can return fail(...) directly.
     */
    private static boolean fail(SDKCallback callback, int code, String msg) {
        LogHelper.w(TAG, "share failed code=" + code + " msg=" + msg);
        Map<String, String> result = new HashMap<>();
        result.put("msg", msg);
        callback.onResult(code, result);
        return false;
    }
}
