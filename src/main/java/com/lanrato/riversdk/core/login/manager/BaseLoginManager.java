/*
 * Runs the platform side of a third-party login. thirdPartyLogin goes through
 * thirdPartyLoginWithData to platformSignIn, which calls the platform SDK and fills a Bundle under
 * the KEY_* names. The success branch then picks the requestServerFor* method for the type and
 * passes isAutoLogin false. The Facebook branch depends on the callbackManager field, so the
 * hosting activity must forward its results through onActivityResult. Tracking events, the
 * re-login list, the info-completion dialog and the platform sign-out are static or protected
 * helpers for subclasses and callers.
 */
package com.lanrato.riversdk.core.login.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.player.Player;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.global.login.GlobalBaseLoginManager;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.navercorp.nid.NaverIdLoginSDK;
import com.navercorp.nid.oauth.OAuthLoginCallback;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Signs in with a platform's SDK and hands what it gives to the game server's login of that
 * platform (the requestServerFor* members a concrete manager writes).
 */
public abstract class BaseLoginManager {

    /** Keys of the Bundle platformSignIn answers with. */
    public static final String KEY_ID = "id";
    /**
     * KEY_ID and KEY_TOKEN are public for callers reading the sign-in Bundle. The other keys are
     * read only inside this class.
     */
    public static final String KEY_TOKEN = "token";
    private static final String KEY_NAME = "name";
    private static final String KEY_CODE = "code";
    private static final String KEY_SECRET = "secret";
    private static final String KEY_LEVEL = "level";
    private static final String KEY_TS = "ts";

    /**
     * One CallbackManager per manager instance. The Facebook result reaches the callback
     * registered in platformSignIn only when onActivityResult below is called with the activity's
     * result.
     */
    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    protected abstract void requestServerForFacebook(Activity activity, String id, String accessToken, String businessToken, boolean isAutoLogin, ResultCallback2<Map<String, String>> loginCallback);

    protected abstract void requestServerForGoogle(Activity activity, String id, String authCode, String idToken, boolean isAutoLogin, ResultCallback2<Map<String, String>> loginCallback);

    protected abstract void requestServerForTwitter(Activity activity, String id, String userName, String token, String secret, boolean isAutoLogin, ResultCallback2<Map<String, String>> loginCallback);

    protected abstract void requestServerForLine(Activity activity, String id, String accessToken, boolean isAutoLogin, ResultCallback2<Map<String, String>> loginCallback);

    protected abstract void requestServerForNaver(Activity activity, String accessToken, boolean isAutoLogin, ResultCallback2<Map<String, String>> loginCallback);

    protected abstract void requestServerForHuawei(Activity activity, String ts, String playerId, String playerLevel, String playerSign, boolean isAutoLogin, ResultCallback2<Map<String, String>> loginCallback);

    /** Platforms whose login, when the server asks for it (ERROR_CODE 1), signs out of the platform and runs again. */
    public static boolean supportReLogin(UserType type) {
        // Switching on a null type throws NullPointerException. Types not listed, such as guest or
        // account logins, get false.
        switch (type) {
            case FACEBOOK_TYPE:
            case GOOGLE_TYPE:
            case TWITTER_TYPE:
            case LINE_TYPE:
            case NAVER_TYPE:
            case HUAWEI_TYPE:
                return true;
            default:
                return false;
        }
    }

    /** Asks the user to complete the account's information (the server answered NEED_COMPLETE 1). */
    public static void showCompleteInfoView(final Activity activity) {
        // Posts the dialog to the UI thread, so this may be called from any thread. On the UI
        // thread, runOnUiThread runs it at once.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GlobalBaseLoginManager.showUserInfoTipDialog(activity);
            }
        });
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /** The game gets the failure of its auto login. */
    public void onAutoLoginFailed(Activity activity, int code, String msg, SDKCallback callback) {
        // The map holds only "msg". The code goes to the game unchanged, and the callback is
        // called on the current thread.
        Map<String, String> result = new HashMap<>();
        result.put("msg", msg);
        callback.onResult(code, result);
    }

    protected void onPlatformLoginStart(UserType type) {
        trackLoginStatus("platform_login_start", type);
    }

    protected void onLoginRequestSent(UserType type) {
        trackLoginStatus("login_request_sent", type);
    }

    /**
     * Event name is the status string. The data carries the type's toString under "userType".
     */
    private static void trackLoginStatus(String status, UserType type) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("userType", type.toString());
        RiverDataMonitor.getInstance().trackEvent(status, data);
    }

    protected void thirdPartyLogin(Activity activity, UserType type, ResultCallback2<Map<String, String>> loginCallback) {
        // Starts with an empty Bundle, so there are no extra inputs beyond the type.
        thirdPartyLoginWithData(activity, type, new Bundle(), loginCallback);
    }

    /** Signs in with the platform, then logs in to the game server with what it gave. */
    protected void thirdPartyLoginWithData(final Activity activity, final UserType type, Bundle data, final ResultCallback2<Map<String, String>> loginCallback) {
        platformSignIn(activity, type, new ResultCallback2<Bundle>() {
            @Override
            public void onSuccess(int code, Bundle signIn) {
                // For Naver, platformSignIn puts no KEY_ID, so id is null here.
                // requestServerForNaver takes no id.
                String id = signIn.getString(KEY_ID);
                String token = signIn.getString(KEY_TOKEN);
                // With platformSignIn as written here, success only arrives for the six platforms.
                // Any other type fails there, so the default branch is reached only for
                // HUAWEI_TYPE.
                switch (type) {
                    case FACEBOOK_TYPE:
                        // Every path here passes isAutoLogin false. Facebook also gets an empty
                        // businessToken.
                        requestServerForFacebook(activity, id, token, "", false, loginCallback);
                        break;
                    case GOOGLE_TYPE:
                        // Google order is (id, server auth code, id token): KEY_CODE holds the
                        // server auth code, KEY_TOKEN the id token.
                        requestServerForGoogle(activity, id, signIn.getString(KEY_CODE), token, false, loginCallback);
                        break;
                    case TWITTER_TYPE:
                        requestServerForTwitter(activity, id, signIn.getString(KEY_NAME), token, signIn.getString(KEY_SECRET), false, loginCallback);
                        break;
                    case LINE_TYPE:
                        requestServerForLine(activity, id, token, false, loginCallback);
                        break;
                    case NAVER_TYPE:
                        requestServerForNaver(activity, token, false, loginCallback);
                        break;
                    default:
                        // Huawei order is (ts, playerId, level, sign), which differs from the
                        // order the keys are put in platformSignIn.
                        requestServerForHuawei(activity, signIn.getString(KEY_TS), id, signIn.getString(KEY_LEVEL), token, false, loginCallback);
                        break;
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Sign-in errors and failures go to the login callback unchanged, so no server
                // request is made.
                loginCallback.onError(code, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                loginCallback.onFailure(code, msg);
            }
        });
    }

    /** Signs in with the platform's SDK; the answer holds KEY_ID, KEY_TOKEN (what the server checks) and the platform's extras. */
    public void platformSignIn(Activity activity, UserType type, final ResultCallback2<Bundle> callback) {
        // One Bundle is filled by whichever branch runs and handed over inside that branch's
        // listener. Every success reports code 1.
        final Bundle signIn = new Bundle();
        switch (type) {
            case FACEBOOK_TYPE:
                LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult result) {
                        signIn.putString(KEY_ID, result.getAccessToken().getUserId());
                        signIn.putString(KEY_TOKEN, result.getAccessToken().getToken());
                        callback.onSuccess(1, signIn);
                    }
                });
                // Requests only the public_profile permission. The result comes back through
                // onActivityResult and the callbackManager.
                LoginManager.getInstance().logIn(activity, Collections.singletonList("public_profile"));
                break;
            case GOOGLE_TYPE:
                // silentSignIn shows no sign-in screen and fails when it cannot sign in without
                // the user. The failure is reported with code 0.
                GoogleSignIn.getClient(activity).silentSignIn().addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
                        if (!task.isSuccessful()) {
                            // String.valueOf turns a null exception into the text "null" rather
                            // than throwing.
                            callback.onFailure(0, String.valueOf(task.getException()));
                            return;
                        }
                        signIn.putString(KEY_ID, task.getResult().getId());
                        signIn.putString(KEY_TOKEN, task.getResult().getIdToken());
                        signIn.putString(KEY_CODE, task.getResult().getServerAuthCode());
                        callback.onSuccess(1, signIn);
                    }
                });
                break;
            case TWITTER_TYPE:
                new TwitterAuthClient().authorize(activity, new Callback<TwitterSession>() {
                    @Override
                    public void success(Result<TwitterSession> result) {
                        // The numeric user id is sent as its decimal string. The token and secret
                        // together are the session's credentials.
                        signIn.putString(KEY_ID, String.valueOf(result.data.getUserId()));
                        signIn.putString(KEY_NAME, result.data.getUserName());
                        signIn.putString(KEY_TOKEN, result.data.getAuthToken().token);
                        signIn.putString(KEY_SECRET, result.data.getAuthToken().secret);
                        callback.onSuccess(1, signIn);
                    }
                });
                break;
            case LINE_TYPE:
                // This branch answers within the call itself, before platformSignIn returns,
                // unlike the listener-based Facebook, Google, Twitter and Naver branches.
                LineLoginResult line = LineLoginApi.login(activity);
                signIn.putString(KEY_ID, line.getUserId());
                signIn.putString(KEY_TOKEN, line.getAccessToken());
                callback.onSuccess(1, signIn);
                break;
            case NAVER_TYPE:
                NaverIdLoginSDK.INSTANCE.authenticate(activity, new OAuthLoginCallback() {
                    @Override
                    public void onSuccess() {
                        // Only the access token is taken, read back from the SDK after it reports
                        // success.
                        signIn.putString(KEY_TOKEN, NaverIdLoginSDK.INSTANCE.getAccessToken());
                        callback.onSuccess(1, signIn);
                    }
                });
                break;
            case HUAWEI_TYPE:
                // Read at once like the Line branch. The level goes into the Bundle as its decimal
                // string.
                Player player = Games.getCurrentPlayer(activity);
                signIn.putString(KEY_ID, player.getPlayerId());
                signIn.putString(KEY_LEVEL, String.valueOf(player.getLevel()));
                signIn.putString(KEY_TS, player.getSignTs());
                signIn.putString(KEY_TOKEN, player.getPlayerSign());
                callback.onSuccess(1, signIn);
                break;
            default:
                // Fails with code 0 and a message that names the type.
                callback.onFailure(0, "no platform sign-in for " + type.name());
                break;
        }
    }

    /** Signs out of the platform. Google and Line answer through the callback (may be null); the others leave that to the caller. */
    protected void thirdPartyLogout(Context context, UserType type, final ResultCallback2<Map<String, String>> callback) {
        // Naver logs out with no callback. Google calls onSuccess once sign-out completes,
        // whatever the task's outcome. Line makes no platform call and answers success at once.
        // Facebook, Twitter and Huawei do nothing here.
        if (type == UserType.NAVER_TYPE) {
            NaverIdLoginSDK.INSTANCE.logout();
        } else if (type == UserType.GOOGLE_TYPE) {
            GoogleSignIn.getClient(context).signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (callback != null) {
                        // Success carries an empty map. A null callback is skipped.
                        callback.onSuccess(1, new HashMap<String, String>());
                    }
                }
            });
        } else if (type == UserType.LINE_TYPE && callback != null) {
            callback.onSuccess(1, new HashMap<String, String>());
        }
    }
}
