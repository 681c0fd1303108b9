/*
 * Implements the global SDK entry points that a game calls, passing most of them on to singleton
 * managers for login, account binding, role reporting, purchases, web views, sharing, tracking and
 * lifecycle events. Before a login flow starts LoginController, it stores a wrapped callback in
 * the LOGIN slot of SDKCallbackInstance. The flow's result handlers read that slot back and fall
 * back to the caller's callback when the slot is empty. Initialization and per-resume work are
 * queued as named tasks on the TaskManager scheduler, with explicit ordering between them. A role
 * report fans out to local storage, server reporting, game-state tracking and purchase setup. The
 * class holds no state of its own beyond its log tag, so everything shared lives in those
 * singletons.
 */
package com.lanrato.riversdk.global;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.lanrato.riversdk.common.encrypt.Md5Encrypt;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.AppUtil;
import com.lanrato.riversdk.common.utils.AssetUtil;
import com.lanrato.riversdk.common.utils.JsonFormatter;
import com.lanrato.riversdk.common.utils.KeyHashUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.ad.AdChannelManager;
import com.lanrato.riversdk.core.ad.AttributionManager;
import com.lanrato.riversdk.core.api.SDKApiBase;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.customdialog.CustomDialogManager;
import com.lanrato.riversdk.core.firebase.api.FirebaseWrapper;
import com.lanrato.riversdk.core.firebase.remoteconfig.RemoteConfigManager;
import com.lanrato.riversdk.core.firebase.user.FirebaseUserManager;
import com.lanrato.riversdk.core.intent.IntentHandler;
import com.lanrato.riversdk.core.locale.LocaleConfigHelper;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.GameConfigHolder;
import com.lanrato.riversdk.core.model.RoleInfo;
import com.lanrato.riversdk.core.model.SdkInfo;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.permission.manager.PermissionManager;
import com.lanrato.riversdk.core.purchase.business.PurchaseBusiness;
import com.lanrato.riversdk.core.result.ActivityResultManager;
import com.lanrato.riversdk.core.review.GameReviewManager;
import com.lanrato.riversdk.core.scheduler.NamedTask;
import com.lanrato.riversdk.core.scheduler.TaskScheduler;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.share.ShareManager;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.task.TaskManager;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.global.config.GlobalServerConfig;
import com.lanrato.riversdk.global.floatview.FloatViewManager;
import com.lanrato.riversdk.global.floatview.GameHelperActivity;
import com.lanrato.riversdk.global.helper.LanguageUtils;
import com.lanrato.riversdk.global.helper.LoginButtonFactory;
import com.lanrato.riversdk.global.helper.PrivacyManager;
import com.lanrato.riversdk.global.helper.ServerCodeReporter;
import com.lanrato.riversdk.global.init.InitAdTask;
import com.lanrato.riversdk.global.init.InitAnalyticsTask;
import com.lanrato.riversdk.global.init.InitFirebaseTask;
import com.lanrato.riversdk.global.init.InitPluginTask;
import com.lanrato.riversdk.global.init.InitRemoteConfigTask;
import com.lanrato.riversdk.global.init.InitRouterTask;
import com.lanrato.riversdk.global.init.InitSecurityTask;
import com.lanrato.riversdk.global.listener.AgeListener;
import com.lanrato.riversdk.global.listener.PrivacyListener;
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao;
import com.lanrato.riversdk.global.login.AccountBindManager;
import com.lanrato.riversdk.global.login.GlobalBaseLoginManager;
import com.lanrato.riversdk.global.login.LoginController;
import com.lanrato.riversdk.global.model.GlobalModelManager;
import com.lanrato.riversdk.global.model.ShareModel;
import com.lanrato.riversdk.global.popup.GlobalPopupManager;
import com.lanrato.riversdk.global.purchase.GlobalPurchaseBusinessImpl;
import com.lanrato.riversdk.global.purchase.store.StorePurchaseHandler;
import com.lanrato.riversdk.global.tracking.GameStateManager;
import com.lanrato.riversdk.global.union.GlobalApiUnionManager;
import com.lanrato.riversdk.global.webview.helper.GlobalWebViewHelper;
import com.lanrato.riversdk.global.webview.helper.UrlCodec;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import keep.sdk.annotation.api.marker.ApiMarker;
import keep.sdk.annotation.service.marker.ServiceMarker;

/**
 * Subclass of SDKApiBase that overrides its public SDK hooks and lifecycle callbacks. The private
 * helpers placed before the overrides hold the login, bind-info and role-report logic that several
 * public entry points reuse.
 */
@ApiMarker
@ServiceMarker
public class GlobalSDKApi extends SDKApiBase {

    /**
     * Log tag used by the LogHelper calls in this class; the null-bundle message in the Bundle
     * overload of sqSDKReportServerCode passes its own tag instead.
     */
    public static final String TAG = "GlobalSDKApi";

    /**
     * Silent login, reached only from showPrivacyDialog after the age and privacy checks in
     * sqSDKAutoLogin pass. It tracks a login_start event with an empty payload, installs the
     * wrapped LOGIN callback and asks LoginController to log in. Success is dispatched through the
     * LOGIN slot. Both error and failure are handed to the login manager together with the
     * caller's raw callback, not the wrapper.
     */
    private void autoLogin(final Activity activity, final SDKCallback callback) {
        LogHelper.d(TAG, "autoLogin activity="+activity + " callback="+callback);
        HashMap<String, Object> trackData = new HashMap<>();
        RiverDataMonitor.getInstance().trackEvent("login_start", trackData);
        // The wrapper must be in the LOGIN slot before LoginController starts, because the success
        // handler below reads it back from there. Registering it replaces any LOGIN callback an
        // earlier login call left behind.
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.LOGIN,
                wrapLoginSDKCallback(activity, callback));
        LoginController.getInstance().autoLogin(activity, new ResultCallback2<Map<String, String>>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                LogHelper.w(TAG, "autologin error! statusCode = " + errorCode + " errorMsg=" + errorMsg);
                // Errors and failures are treated alike here: neither reaches the caller directly,
                // and the login manager's onAutoLoginFailed decides what follows.
                handleAutoLoginFailed(activity, errorCode, errorMsg, callback);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.w(TAG, "autologin fail! statusCode = " + statusCode + " errorMsg=" + errorMsg);
                handleAutoLoginFailed(activity, statusCode, errorMsg, callback);
            }

            @Override
            public void onSuccess(int statusCode, final Map<String, String> data) {
                LogHelper.i(TAG, "sqSDKAutoLogin success-------->");
                LogHelper.i(TAG, statusCode, data);
                LoginController.getInstance().onLoginFinished(activity);
                // Prefers the callback currently in the LOGIN slot, normally the wrapper set
                // above, so the game-state hooks in wrapLoginSDKCallback fire. The caller's raw
                // callback is used only when the slot returns null.
                ResultCallback resultCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
                if (resultCallback == null) {
                    resultCallback = callback;
                }
                LoginController.getInstance().dispatchResult(data, resultCallback);
                // A NEED_COMPLETE value of "1" opens the complete-info view and leaves any custom
                // dialog up. Any other value goes to the dismiss branch, including a missing key
                // that yields null; putting the constant first keeps that null from throwing.
                String need_register = data.get("NEED_COMPLETE");
                if ("1".equals(need_register)) {
                    GlobalBaseLoginManager.showCompleteInfoView(activity);
                } else {
                    // The custom dialog is closed only when CustomDialogManager reports that it
                    // should go away on login; otherwise it stays on screen.
                    if (CustomDialogManager.shouldDismissOnLogin(activity)) {
                        CustomDialogManager.getInstance().dismiss(activity);
                    }
                }
            }
        });
    }

    /**
     * Flattens a bind or unbind response into the map handed to the game. It mixes server fields
     * with locally held identity: user id, device, game code from the SDK config, publish platform
     * from the manifest config, login id and attribution id. Keys are renamed on the way, for
     * example IS_BIND_GP becomes is_gp_bind and PID becomes pid. serverParams must be non-null,
     * and any server key it lacks is stored as a null value, which HashMap accepts.
     */
    private Map<String, String> createBindInfo(UserType userType, Map<String, String> serverParams) {
        LogHelper.d(TAG, "createBindInfo userType="+userType + " serverParams="+serverParams);
        Map<String, String> bindInfo = new HashMap<>();
        bindInfo.put("userType", userType.toString());
        bindInfo.put("msg", serverParams.get("msg"));
        bindInfo.put("userId", SdkInfo.getInstance().getUserId());
        bindInfo.put("device", GameConfigHolder.getInstance().getDevice());
        bindInfo.put("gameCode", GameConfigHolder.getInstance().getSdkConfig().getStringData("GAMECODE"));
        bindInfo.put("channelId", GameConfigHolder.getInstance().getManifestConfig().getStringData("RiverSDK.PublishPlatform"));
        // Only SID and pid get an empty-string default: an absent key gives "", while a key
        // present with a null value still stores null. Every other server-derived entry keeps null
        // when its key is missing.
        bindInfo.put("SID", serverParams.containsKey("SID") ? serverParams.get("SID") : "");
        bindInfo.put("pid", serverParams.containsKey("PID") ? serverParams.get("PID") : "");
        bindInfo.put("uniqueId", GameConfigHolder.getInstance().getLoginId());
        bindInfo.put("afid", AttributionManager.getInstance().getAfid());
        bindInfo.put("is_gp_bind", serverParams.get("IS_BIND_GP"));
        bindInfo.put("is_fb_bind", serverParams.get("IS_BIND_FB"));
        bindInfo.put("is_tw_bind", serverParams.get("IS_BIND_TW"));
        bindInfo.put("gp_name", serverParams.get("GP_NAME"));
        bindInfo.put("fb_name", serverParams.get("FB_NAME"));
        bindInfo.put("tw_name", serverParams.get("TW_NAME"));
        return bindInfo;
    }

    /**
     * Hands the whole failure path to the login manager obtained for the application context, so
     * activity must be non-null. Whatever is shown or retried after a failed silent login is
     * decided there.
     */
    private void handleAutoLoginFailed(Activity activity, int errorCode, String errorMsg,
                                       SDKCallback callback) {
        LogHelper.d(TAG, "handleAutoLoginFailed activity="+activity
                                       + " errorCode="+errorCode
                                       + " errorMsg="+errorMsg
                                       + " callback="+callback);
        LoginController.getInstance().getLoginManager(activity.getApplicationContext()).onAutoLoginFailed(activity,
                errorCode, errorMsg, callback);
    }

    /**
     * Shared body of both sqSDKReportServerCode overloads. The RoleInfo is built once and reused,
     * and the role is saved locally. The server report then starts asynchronously without blocking
     * the later steps. Permission checking, game-state tracking, purchase setup, dialog dismissal
     * and finally union initialization follow, all with the same role data.
     */
    private void handleReportServerApi(Activity activity, String serverCode, String roleId,
                                       String roleName, String roleLevel, String vipLevel,
                                       String diamonds, String castleLevel) {
        LogHelper.d(TAG, "handleReportServerApi activity="+activity
                                       + " serverCode="+serverCode
                                       + " roleId="+roleId
                                       + " roleName="+roleName
                                       + " roleLevel="+roleLevel
                                       + " vipLevel="+vipLevel
                                       + " diamonds="+diamonds
                                       + " castleLevel="+castleLevel);
        final RoleInfo roleInfo =
                new RoleInfo(serverCode, roleId, roleName, roleLevel, vipLevel, diamonds, castleLevel);
        // Only server code, role id, role name and role level are saved here; VIP level, diamonds
        // and castle level reach only the RoleInfo passed on below.
        GlobalLoginDao.getInstance().saveRoleInfo(activity, serverCode, roleId, roleName, roleLevel);
        //上报
        reportServerCodeAndRoleInfo(activity, roleInfo);
        PermissionManager.getInstance().check(activity);
        // The role is stored on GameStateManager before trackRole is called, so that call runs
        // after the current role has been set.
        GameStateManager.getInstance().setRoleInfo(roleInfo);
        GameStateManager.getInstance().trackRole(activity);
        // Mode "1" is not "2", so createPurchaseBusiness returns a GlobalPurchaseBusinessImpl
        // here. That instance is handed, together with the server and role, to the base class
        // purchase business returned by getPurchaseBusiness.
        PurchaseBusiness purchaseBusiness = createPurchaseBusiness("1");
        getPurchaseBusiness().initPurchase(activity, serverCode, roleId, roleName, purchaseBusiness);
        if (CustomDialogManager.shouldDismissOnRoleReport(activity)) {
            CustomDialogManager.getInstance().dismiss(activity);
        }

        // Runs last, after local storage and tracking have received the role, with review
        // parameters built by PrivacyManager.
        GlobalApiUnionManager.getInstance().initWithServer(activity, roleInfo, PrivacyManager.getInstance().buildReviewParams());
    }

    /**
     * Explicit login for one account type. It tracks login_start with the user type, installs the
     * wrapped LOGIN callback and starts LoginController.login with a null third argument. Unlike
     * autoLogin, errors and failures are reported straight to the game through errorCallback. They
     * use the LOGIN slot callback, or the caller's own callback when the slot is empty.
     */
    private void login(final Activity activity, final UserType userType,
                       final SDKCallback callback) {
        LogHelper.d(TAG, "login activity="+activity+ " userType="+userType + " callback="+callback);
        final Map<String, Object> trackData = new HashMap<>();
        trackData.put("userType", userType.toString());
        RiverDataMonitor.getInstance().trackEvent("login_start", trackData);
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.LOGIN,
                wrapLoginSDKCallback(activity, callback));
        LoginController.getInstance().login(activity, userType, null, new ResultCallback2<Map<String, String>>() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> data) {
                LogHelper.i(TAG, "login success! userType = " + userType.name());
                LogHelper.i(TAG, statusCode ,data);
                LoginController.getInstance().onLoginFinished(activity);
                ResultCallback resultCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
                if (resultCallback == null) {
                    resultCallback = callback;
                }
                LoginController.getInstance().dispatchResult(data, resultCallback);
                // Closes the login screen only when this login was started from SDKLoginActivity;
                // any other activity passed in is left running.
                if (activity !=null && activity instanceof SDKLoginActivity) {
                    activity.finish();
                }
                // Same NEED_COMPLETE branching as in autoLogin: "1" opens the complete-info view,
                // and anything else, including a missing key, may dismiss the custom dialog.
                String need_register = data.get("NEED_COMPLETE");
                if ("1".equals(need_register)) {
                    GlobalBaseLoginManager.showCompleteInfoView(activity);
                } else {
                    if (CustomDialogManager.shouldDismissOnLogin(activity)) {
                        CustomDialogManager.getInstance().dismiss(activity);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                LogHelper.e(TAG, "login error! userType = " + userType.name() + " errorMsg=" + errorMsg);
                // Error and failure resolve the callback the same way as success does, so the game
                // sees the code and message through whichever callback currently owns the LOGIN
                // slot.
                ResultCallback resultCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
                if (resultCallback == null) {
                    resultCallback = callback;
                }
                errorCallback(errorCode, errorMsg, resultCallback);
            }

            @Override
            public void onFailure(int failureCode, String failureMsg) {
                LogHelper.w(TAG, "login failed! userType = " + userType.name() + "statusCode = " + failureCode + " errorMsg=" + failureMsg);
                ResultCallback resultCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
                if (resultCallback == null) {
                    resultCallback = callback;
                }
                errorCallback(failureCode, failureMsg, resultCallback);
            }

        });
    }

    /**
     * Sends the role to the server through ServerCodeReporter without waiting for the answer. The
     * two failure paths are told apart in tracking by fixed codes, 10001 for onError and 10002 for
     * onFailure, each sent with its message. Success is only logged.
     */
    private void reportServerCodeAndRoleInfo(Activity activity, final RoleInfo roleInfo) {
        LogHelper.d(TAG, "reportServerCodeAndRoleInfo activity="+activity + " roleData="+roleInfo);
        ServerCodeReporter.report(activity, roleInfo, new ResultCallback2<JSONObject>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                RiverDataMonitor.getInstance().trackAddServerFailed(roleInfo, 10001, errorMsg);
                LogHelper.e(TAG, "sqSDKReportServerCode onError errorMsg = " + errorMsg);
            }

            @Override
            public void onFailure(int failureCode, String failureMsg) {
                RiverDataMonitor.getInstance().trackAddServerFailed(roleInfo, 10002, failureMsg);
                LogHelper.e(TAG, "sqSDKReportServerCode onFailure statusCode = " + failureCode + "errorMsg = " + failureMsg);
            }

            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                LogHelper.e(TAG, "sqSDKReportServerCode onSuccess");
            }
        });
    }


    /**
     * 展示隐私弹框
     */
    private void showPrivacyDialog(final Activity activity, final SDKCallback sdkCallback) {
        LogHelper.d(TAG, "showPrivacyDialog activity="+activity + " callback="+sdkCallback);
        // checkPrivacy decides whether to ask. autoLogin runs only from onAcceptPrivacy, while a
        // refusal logs a warning without ever calling sdkCallback.
        PrivacyManager.getInstance().checkPrivacy(activity, new PrivacyListener() {
            @Override
            public void onAcceptPrivacy() {
                LogHelper.i(TAG, "login showPrivacyDialog onAcceptPrivacy");
                autoLogin(activity, sdkCallback);
            }

            @Override
            public void onRefusePrivacy() {
                LogHelper.w(TAG, "login showPrivacyDialog onRefusePrivacy");
            }

        });
    }

    /**
     * 切换账号
     */
    private void switchAccount(final Activity activity, final UserType type, final SDKCallback sdkCallback) {
        LogHelper.d(TAG, "switchAccount activity="+activity + " type="+type + " callback="+sdkCallback);
        // Account switch used by the FACEBOOK_TYPE and GOOGLE_TYPE entry points. The wrapper goes
        // into the LOGIN slot first, and the target type travels to LoginController as the
        // USERTYPE string in a DataBundle.
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.LOGIN,
                wrapLoginSDKCallback(activity, sdkCallback));
        DataBundle dataBundle = new DataBundle();
        dataBundle.putStringData("USERTYPE", type.toString());
        LoginController.getInstance().switchAccount(activity, dataBundle, new ResultCallback2<Map<String, String>>() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> serverData) {
                // On success, traces of the previous account's session are cleared before the new
                // result is dispatched. The float view closes, its stored function info is reset
                // to null, and the Firebase user id is set to an empty string.
                LoginController.getInstance().onLoginFinished(activity);
                FloatViewManager.getInstance().dismiss();
                GlobalLoginDao.getInstance().setFloatViewFunInfo(activity.getApplicationContext(), null);
                FirebaseUserManager.getInstance().setUserId(activity.getApplicationContext(), "");
                ResultCallback resultCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
                if (resultCallback == null) {
                    resultCallback = sdkCallback;
                }
                LoginController.getInstance().dispatchResult(serverData, resultCallback);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                LogHelper.w(TAG, "login error! type = " + type.name() + "statusCode = " + errorCode + " errorMsg=" + errorMsg);
                // Failures here do not go through errorCallback; they build their own map. That
                // map carries msg only when JsonFormatter.isValid accepts the message, so a
                // rejected message reaches the game as an empty map with just the code.
                Map<String, String> resultMap = new HashMap<>();
                if (JsonFormatter.isValid(errorMsg)) {
                    resultMap.put("msg", errorMsg);
                }
                ResultCallback resultCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
                if (resultCallback == null) {
                    resultCallback = sdkCallback;
                }
                resultCallback.onResult(errorCode, resultMap);
            }

            // Same handling as onError, applied to the failure code and message.
            @Override
            public void onFailure(int failureCode, String failureMsg) {
                LogHelper.w(TAG, "login error! type = " + type.name() + "statusCode = " + failureCode + " errorMsg=" + failureMsg);
                Map<String, String> resultMap = new HashMap<>();
                if (JsonFormatter.isValid(failureMsg)) {
                    resultMap.put("msg", failureMsg);
                }
                ResultCallback resultCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
                if (resultCallback == null) {
                    resultCallback = sdkCallback;
                }
                resultCallback.onResult(failureCode, resultMap);
            }
        });
    }

    /**
     * Wraps the game's login callback so the game callback is always called first with the
     * unchanged code and map. Only for result code 1 does the wrapper then mark login success and
     * in-game state on GameStateManager and schedule an in-game check.
     */
    private SDKCallback wrapLoginSDKCallback(final Activity activity, final SDKCallback sdkCallback) {
        LogHelper.d(TAG, "wrapLoginSDKCallback activity="+activity + " sdkCallback="+sdkCallback);

        return new SDKCallback() {
            @Override
            public void onResult(int resultCode, Map<String, String> resultMap) {
                sdkCallback.onResult(resultCode, resultMap);

                // Only code 1 triggers the hooks below; any other code, such as 0, is passed
                // through with no side effects.
                if (resultCode == 1) {
                    GameStateManager.getInstance().onLoginSuccess(activity);
                    GameStateManager.getInstance().recordInGame(activity);
                    // checkInGame runs 1500 ms later on TaskExecutor with the same activity
                    // captured by this wrapper, so it follows recordInGame by that delay.
                    TaskExecutor.getInstance().executeDelayed(new Runnable() {
                        @Override
                        public void run() {
                            GameStateManager.getInstance().checkInGame(activity);
                        }
                    }, 1500L);
                }
            }
        };
    }

    /**
     * Selects the purchase flow by mode string. Only "2" gives StorePurchaseHandler; every other
     * value gives GlobalPurchaseBusinessImpl, including null, since the constant is on the left.
     * handleReportServerApi always asks for mode "1".
     */
    @Override
    public PurchaseBusiness createPurchaseBusiness(String purchaseMode) {
        LogHelper.d(TAG, "createPurchaseBusiness purchaseMode="+purchaseMode);
        if ("2".equals(purchaseMode)) {
            return new StorePurchaseHandler();
        } else {
            return new GlobalPurchaseBusinessImpl();
        }

    }

    @Override
    protected int getPurchaseErrDialogThemeColorRes(Context context) {
        // Looks up the color resource named g1_sdk_purchase_error_dialog_theme_color at run time.
        // It returns the resolved color value, not the resource id, through the single-argument
        // Resources.getColor.
        LogHelper.d(TAG, "getPurchaseErrDialogThemeColorRes context="+context);
        return context.getResources().getColor(ResourceUtils.getColorId
                (context, "g1_sdk_purchase_error_dialog_theme_color"));
    }

    /**
     * Prepares a signed request bundle and hands it, with the full config map, to
     * AttributionManager. The sign is the MD5 of gameId, gameCode, timestamp and secret key,
     * concatenated in that order. With gameId "7", gameCode "ab", timestamp "T" and key "k", the
     * hashed text is "7abTk". The secret key itself never goes into the bundle, only the hash.
     */
    public void initAdSdk(Context context, DataMap sdkConfigMap) {
        LogHelper.d(TAG, "initAdSdk context="+context);
        // The base URL is used as a direct prefix, so it has to end in whatever separator
        // install_info needs.
        String queryUrl = GlobalServerConfig.getBaseUrl() + "install_info";
        // The timestamp is read once and reused for both the sign and the timeStamp entry, so the
        // two always agree.
        String utcTime = AppUtil.getTimeStamp();
        String secretKey = sdkConfigMap.getStringData("SECRETKEY");
        String gameId = sdkConfigMap.getStringData("PRODUCTID");
        String gameCode = sdkConfigMap.getStringData("GAMECODE");
        String signMd5Str = gameId + gameCode + utcTime + secretKey;
        String encryptedSign = Md5Encrypt.md5(signMd5Str);

        // 初始化广告sdk
        Bundle initBundle = new Bundle();
        initBundle.putString("gameId", gameId);
        initBundle.putString("timeStamp", utcTime);
        initBundle.putString("gameCode", gameCode);
        initBundle.putString("sign", encryptedSign);
        initBundle.putString("url",queryUrl);

        AttributionManager.getInstance().init(context, sdkConfigMap, initBundle);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogHelper.d(TAG, "onActivityResult activity="+activity
                                       + " requestCode="+requestCode
                                       + " resultCode="+resultCode
                                       + " data="+data);
        // Every result is passed on whatever its request code: first to the base class, then to
        // ActivityResultManager, then to LoginController.
        super.onActivityResult(activity, requestCode, resultCode, data);
        ActivityResultManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        LoginController.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onCreate(final Activity activity) {
        LogHelper.d(TAG, "onCreate activity="+activity);
        // Context, application and launch intent are captured here on the calling thread. The task
        // body runs later, only after the scheduler task named ADPluginInitTask, and works from
        // these captured values.
        final Context context = activity.getApplicationContext();
        final Application application = activity.getApplication();
        final Intent intent = activity.getIntent();
        NamedTask namedTask = new NamedTask("GlobalSDKOnCreate") {
            @Override
            public void execute() {
                // Logs the app key hash, then lets GameStateManager and IntentHandler each inspect
                // the launch intent captured at onCreate.
                String appKeyHash = KeyHashUtil.getKeyHash(context);
                LogHelper.i(TAG, "the app keyhash: " + appKeyHash);
                GameStateManager.getInstance().handleLaunchIntent(context, intent);

                IntentHandler.handle(context, intent);

                // get current activity
                Activity currentActivity = RiverSDKApplicationProxy.getCurrentActivity();
                // Waits for a live foreground activity with up to three 500 ms sleeps, so at most
                // about 1.5 s. The finally block counts down even when a sleep is interrupted.
                // Once the count reaches zero, attribution is initialized with whatever activity
                // was last read, alive or not.
                int retryCount =3;
                while (!AppUtil.isActivityAlive(currentActivity) && retryCount > 0) {
                    try {
                        Thread.sleep(500);
                        currentActivity = RiverSDKApplicationProxy.getCurrentActivity();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        retryCount--;
                    }
                }
                // Attribution receives both the current activity found above and the application
                // object.
                AttributionManager.getInstance().initWithContext(currentActivity);
                AttributionManager.getInstance().initWithApplication(application);

                // When remote config is ready, the per-context config key and the predictionEvents
                // entry are read. The prediction event switches are updated before the main config
                // value.
                FirebaseWrapper.getInstance().initAndUpdateRemoteConfigCallback(
                        activity, new FirebaseWrapper.RemoteConfigCallback() {
                            @Override
                            public void onComplete(FirebaseRemoteConfig firebaseRemoteConfig) {
                                String serverCode = firebaseRemoteConfig
                                        .getString(RemoteConfigManager.getConfigKey(context));
                                String eventsSwitches = firebaseRemoteConfig.getString("predictionEvents");
                                RemoteConfigManager.getInstance().updatePredictionEvents(context, eventsSwitches);
                                RemoteConfigManager.getInstance().updateConfig(context, serverCode);
                            }
                        });
            }
        };

        // Queued on the shared scheduler to run after the task named ADPluginInitTask; start() is
        // called right after adding.
        TaskManager.getInstance().getScheduler().addTask(namedTask).afterTaskNamed("ADPluginInitTask").start();
    }

    @Override
    public void onDestroy(Activity activity) {
        LogHelper.d(TAG, "onDestroy activity="+activity);
        // Base cleanup runs first. Then the float view is closed, cached user data is cleared, the
        // result manager is released for the application context, and LoginController is told the
        // activity is gone.
        super.onDestroy(activity);
        FloatViewManager.getInstance().dismiss();
        GlobalModelManager.getInstance().clearUserData();
        ActivityResultManager.getInstance().release(activity.getApplicationContext());
        LoginController.getInstance().onDestroy(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        LogHelper.d(TAG, "onNewIntent activity="+activity + " intent="+intent);
        super.onNewIntent(activity, intent);
        GameStateManager.getInstance().handleNewIntent(activity, intent);
    }

    @Override
    public void onPause(Activity activity) {
        LogHelper.d(TAG, "onPause activity="+activity);
        super.onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        LogHelper.d(TAG, "onResume activity="+activity);
        final Context context = activity.getApplicationContext();
        // Configuration loading repeats on every resume, again gated behind ADPluginInitTask. The
        // steps run as attribution resume, SDK config by class name, SdkInfo, model data and
        // finally the language tag, so the language is applied after the fresh loads.
        NamedTask namedTask = new NamedTask("GlobalSDKOnResume") {
            @Override
            public void execute() {
                AttributionManager.getInstance().onResume(context);
                //加载SDK配置文件
                GameConfigHolder.getInstance().loadConfig(context, "com.lanrato.riversdk.core.config.SDKConfig");
                // The config class above is given as a string, so it is not checked at compile
                // time; SdkInfo and model data are reloaded right after it.
                SdkInfo.getInstance().reload(context);
                GlobalModelManager.getInstance().load(context);
                //更新language
                GameConfigHolder.getInstance().updateLanguage(LanguageUtils.getLanguageTag());
            }
        };

        TaskManager.getInstance().getScheduler().addTask(namedTask).afterTaskNamed("ADPluginInitTask").start();
    }

    @Override
    public void onStop(Activity activity) {
        LogHelper.d(TAG, "onStop activity="+activity);
        super.onStop(activity);
    }

    @Override
    public void sqSDKAutoLogin(final Activity activity, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKAutoLogin activity="+activity + " callback="+callback);
        // Calls that arrive too quickly are dropped without the callback ever being invoked.
        if (AppUtil.isFastClick()) {
            LogHelper.w(TAG, "sqSDKAutoLogin click too fast!");
            return;
        }

        // The age gate comes first. If the user is under the required age, PrivacyManager exits
        // the app. Otherwise the privacy check runs, and on acceptance the silent login starts.
        PrivacyManager.getInstance().checkRequiredAge(activity, new AgeListener() {
            @Override
            public void satifyRequiredAge() {
                showPrivacyDialog(activity, callback);
            }

            @Override
            public void underRequiredAge() {
                PrivacyManager.getInstance().exitApp();
            }
        });

    }

    @Override
    public void sqSDKBindPlatform(Activity activity, UserType userType, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKBindPlatform activity="+activity
                                       + " userType="+userType
                                       + " callback="+callback);
        // A successful bind returns the status code with the createBindInfo map. Errors and
        // failures go through errorCallback, using the caller's callback directly rather than any
        // callback slot.
        AccountBindManager.getInstance().bind(activity, userType, new ResultCallback2<Map<String, String>>() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> data) {
                LogHelper.i(TAG, "bind success! userType = " + userType.name());
                LogHelper.i(TAG, statusCode ,data);
                callback.onResult(statusCode, createBindInfo(userType, data));
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                LogHelper.e(TAG, "bind error! userType = " + String.valueOf(userType) + " errorMsg=" + errorMsg);
                errorCallback(errorCode, errorMsg, callback);
            }

            @Override
            public void onFailure(int failureCode, String errorMsg) {
                LogHelper.w(TAG, "bind fail! userType = " + String.valueOf(userType) + "statusCode = " + failureCode + " errorMsg=" + errorMsg);
                errorCallback(failureCode, errorMsg, callback);
            }
        });
    }

    @Override
    public void sqSDKFacebookLogin(Activity activity, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKFacebookLogin activity="+activity + " callback="+callback);
        // Uses switchAccount rather than login, so the LoginController switch path handles this
        // type. On success the float view, its stored info and the Firebase user id are reset.
        switchAccount(activity, UserType.FACEBOOK_TYPE, callback);
    }

    @Override
    public void sqSDKGoogleLogin(Activity activity, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKGoogleLogin activity="+activity + " callback="+callback);
        // Same switchAccount route as the FACEBOOK_TYPE entry point, with GOOGLE_TYPE.
        switchAccount(activity, UserType.GOOGLE_TYPE, callback);
    }

    @Override
    public void sqSDKGuestLogin(Activity activity, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKGuestLogin activity="+activity + " callback="+callback);
        // Guest login goes through the plain login path with ANYNOMOUS_TYPE.
        login(activity, UserType.ANYNOMOUS_TYPE, callback);
    }

    @Override
    public void sqSDKHuaweiLogin(Activity activity, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKHuaweiLogin activity="+activity + " callback="+callback);
        Context context = activity.getApplicationContext();
        UserType userType = UserType.HUAWEI_TYPE;
        // Runs only when LoginButtonFactory reports the type as supported; otherwise the request
        // is just logged and callback is never called.
        if (LoginButtonFactory.isThirdLoginSupported(context, userType)) {
            login(activity, userType, callback);
        } else {
            LogHelper.e(TAG, "HUAWEI Login Unsupported!!!");
        }
    }

    @Override
    public void sqSDKInit(final Activity activity, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKInit activity="+activity + " callback="+callback);
        final Context context = activity.getApplicationContext();
        // The init result callback is stored only in the INIT slot; none of the tasks below
        // receives it directly.
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.INIT, callback);
        TaskScheduler taskScheduler = TaskManager.getInstance().getScheduler();
        InitPluginTask initPluginTask = new InitPluginTask(context, this);
        InitRouterTask moduleInitializeTask = new InitRouterTask(context, this);
        InitAdTask adTask = new InitAdTask(context, this);
        InitAnalyticsTask analyticsTask = new InitAnalyticsTask(context, this);
        InitFirebaseTask firebaseTask = new InitFirebaseTask(context, this);
        InitRemoteConfigTask remoteConfigTask = new InitRemoteConfigTask(context, this);
        InitSecurityTask initSecurityTask = new InitSecurityTask(context);

        // The plugin task runs first, and the router and Firebase tasks wait for it. Remote
        // config, analytics and security wait for the router task. The ad task waits for both the
        // plugin task and the scheduler's task named RiverRouterInit. start() is called once,
        // after every task has been added.
        taskScheduler.addTask(initPluginTask);
        taskScheduler.addTask(moduleInitializeTask).after(initPluginTask);
        taskScheduler.addTask(firebaseTask).after(initPluginTask);
        taskScheduler.addTask(remoteConfigTask).after(moduleInitializeTask);
        // RiverRouterInit is looked up from the scheduler by name rather than created here, so the
        // ad task depends on whatever task is registered under that name.
        NamedTask taskRouter = taskScheduler.getTask("RiverRouterInit");//注册路由
        taskScheduler.addTask(adTask).afterAll(new NamedTask[]{initPluginTask, taskRouter});
        taskScheduler.addTask(analyticsTask).after(moduleInitializeTask);
        taskScheduler.addTask(initSecurityTask).after(moduleInitializeTask);
        taskScheduler.start();
    }

    @Override
    public void sqSDKLineLogin(Activity activity, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKLineLogin activity="+activity + " callback="+callback);
        Context context = activity.getApplicationContext();
        UserType userType = UserType.LINE_TYPE;
        // Same support check as the HUAWEI_TYPE entry point; unsupported means a log line and no
        // callback.
        if (LoginButtonFactory.isThirdLoginSupported(context, userType)) {
            login(activity, userType, callback);
        } else {
            LogHelper.e(TAG, "Line Login Unsupported!!!");
        }
    }

    @Override
    public void sqSDKLogout(final Context context, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKLogout context="+context + " callback="+callback);
        // Without a login the call fails at once with code 0 and the localized g1_toast_login_info
        // text, and LoginController is never contacted.
        if (!SdkInfo.getInstance().isLogin()) {
            errorCallback(0, ResourceUtils.getString(context, "g1_toast_login_info"), callback);
            return;
        }
        // The current user type from SdkInfo tells LoginController which kind of account to sign
        // out.
        final UserType userType = SdkInfo.getInstance().getUserType();
        LogHelper.i(TAG, "sqSDKLogout userType = " + userType);
        LoginController.getInstance().logout(context, userType, new ResultCallback2<Map<String, String>>() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> serverData) {
                LogHelper.i(TAG, "sqSDKLogout success!! userType = " + String.valueOf(userType));
                LogHelper.i(TAG, statusCode ,serverData);
                // On success the same per-account state as in switchAccount is reset, plus the
                // saved extra info, before the game receives the server data.
                FloatViewManager.getInstance().dismiss();
                GlobalLoginDao.getInstance().setFloatViewFunInfo(context, null);
                GlobalLoginDao.getInstance().saveExtraInfo(context, "");
                FirebaseUserManager.getInstance().setUserId(context, "");

                callback.onResult(statusCode, serverData);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                errorCallback(errorCode, errorMsg, callback);
            }

            @Override
            public void onFailure(int failureCode, String failureMsg) {
                errorCallback(failureCode, failureMsg, callback);
            }
        });
    }

    @Override
    public void sqSDKNaverLogin(Activity activity, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKNaverLogin activity="+activity + " callback="+callback);
        Context context = activity.getApplicationContext();
        UserType userType = UserType.NAVER_TYPE;
        // Same support check as the HUAWEI_TYPE entry point, for NAVER_TYPE.
        if (LoginButtonFactory.isThirdLoginSupported(context, userType)) {
            login(activity, userType, callback);
        } else {
            LogHelper.e(TAG, "Naver Login Unsupported!!!");
        }
    }

    @Override
    public void sqSDKOpenGameHelper(Activity activity) {
        LogHelper.d(TAG, "sqSDKOpenGameHelper activity="+activity);
        // Opening the helper needs both a login and a non-empty role id. TextUtils.isEmpty treats
        // null and "" alike, and each missing precondition shows its own toast.
        if (!SdkInfo.getInstance().isLogin()) {
            ToastUtil.toastByResName(activity, "g1_toast_login_info");
        } else if (TextUtils.isEmpty(SdkInfo.getInstance().getRoleId())) {
            ToastUtil.toastByResName(activity, "g1_toast_choose_role_info");
        } else {
            activity.startActivity(new Intent(activity, GameHelperActivity.class));
        }
    }

    @Override
    public void sqSDKOpenLink(final Activity activity, final String url, final ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKOpenLink activity="+activity + " url="+url + " callback="+callback);
        // The WEBVIEW callback is set inside the background task, right before the page opens, and
        // replaces any earlier WEBVIEW callback. The URL passes through UrlCodec.encode first.
        TaskExecutor.getInstance().execute(new Runnable() {
            public void run() {
                SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, callback);
                GlobalWebViewHelper.openUrl(activity, UrlCodec.encode(url));
            }
        });
    }

    @Override
    public void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKPresentFAQView activity="+activity + " callback="+callback);
        // The account-specific FAQ URL is computed first, then replaced by the default FAQ URL
        // when nobody is logged in.
        String faqUrl = GlobalWebViewHelper.getWebUrl(activity,
                WebViewUtil.WebType.FAQ, null);
        if (!SdkInfo.getInstance().isLogin()) {
            faqUrl = UrlCodec.getDefaultFaqUrl();
        }

        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, callback);
        WebViewUtil.openUrl(activity, faqUrl);
    }

    @Override
    public void sqSDKPresentLocalFAQView(Activity activity, ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKPresentLocalFAQView activity="+activity + " callback="+callback);
        // The FAQ asset path depends on the current language. When no such asset exists, only an
        // error is logged and the callback is never registered.
        String localFaqPath = LanguageUtils.getFaqAssetPath(activity.getApplicationContext());
        if (AssetUtil.assetExists(activity.getApplicationContext(), localFaqPath)) {
            SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, callback);
            GlobalWebViewHelper.openUrl(activity, "file:///android_asset/" + localFaqPath);
        } else {
            LogHelper.e(TAG, "the game is not supported the local FAQ function!!!");
        }
    }

    @Override
    public void sqSDKPresentLoginView(Activity activity, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKPresentLoginView activity="+activity + " callback="+callback);
        // Only opens the login view. The result arrives later through the wrapped callback placed
        // in the LOGIN slot, which this class's login handlers read back.
        HashMap<String, Object> trackData = new HashMap<>();
        RiverDataMonitor.getInstance().trackEvent("login_start", trackData);
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.LOGIN,
                wrapLoginSDKCallback(activity, callback));
        LoginController.getInstance().showLoginView(activity);
    }

    @Override
    public void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKPresentUserCenterView activity="+activity + " callback="+callback);
        // Needs a login; otherwise a toast is shown and the callback is never stored.
        if (!SdkInfo.getInstance().isLogin()) {
            ToastUtil.toastByResName(activity, "g1_toast_login_info");
        } else {
            SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, callback);
            GlobalWebViewHelper.openWebView(activity, WebViewUtil.WebType.ACCOUNT, null);
        }
    }

    @Override
    @Deprecated
    public void sqSDKReportGoogleEvent(Context context, String eventName, final String eventValue) {
        LogHelper.d(TAG, "sqSDKReportGoogleEvent context="+context
                                       + " label="+eventName
                                       + " value="+eventValue);
        super.sqSDKReportGoogleEvent(context, eventName, eventValue);
        final Context appContext = context.getApplicationContext();
        // Each call resets remote config settings to a 3600 s minimum fetch interval and triggers
        // fetchAndActivate. The comparison runs in the completion listener whether or not the
        // fetch succeeded, reading log_level as currently held by remote config.
        final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings =
                new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600).build();
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        firebaseRemoteConfig
                .fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            boolean updated = task.getResult();
                            LogHelper.d(TAG, "Config params updated: " + updated);
                        }
                        try {
                            String logLevelSwitches = firebaseRemoteConfig.getString("log_level");
                            // Both values must parse as integers; otherwise the exception is
                            // caught and printed, and no event is logged. With eventValue "12" and
                            // log_level "10", 12 >= 10 logs level_up_10, while eventValue "5" logs
                            // nothing. The event name uses the threshold, so levels 12 and 15 both
                            // log level_up_10.
                            int curLevel = Integer.parseInt(eventValue);
                            int thresholdLevel = Integer.parseInt(logLevelSwitches);
                            if (curLevel >= thresholdLevel) {
                                String eventStr = String.format("level_up_%s", thresholdLevel);
                                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(appContext);
                                Bundle params = new Bundle();
                                // The logged event carries an empty parameter bundle.
                                firebaseAnalytics.logEvent(eventStr, params);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void sqSDKReportServerCode(final Activity activity, String serverCode, final String roleId,
                                      final String roleName) {
        LogHelper.d(TAG, "sqSDKReportServerCode activity="+activity
                                       + " serverCode="+serverCode
                                       + " roleId="+roleId
                                       + " roleName="+roleName);
        // This overload runs the role report on the caller's thread and fills role level, VIP
        // level, diamonds and castle level with empty strings.
        handleReportServerApi(activity, serverCode, roleId, roleName, "", "", "", "");
    }

    @Override
    public void sqSDKSetAccountBindCallback(SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKSetAccountBindCallback callback="+callback);
        // The base class receives the callback even when it is null. A null callback here only
        // logs an error and leaves any earlier ACCOUNT_BINDINFO callback in its slot.
        super.sqSDKSetAccountBindCallback(callback);
        if (callback == null) {
            LogHelper.e(TAG, "sqSDKSetAccountBindCallback the callback is null!");
        } else {
            SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.ACCOUNT_BINDINFO, callback);
        }
    }

    @Override
    public void sqSDKSetAdChannelDataCallback(final Activity activity, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKSetAdChannelDataCallback activity="+activity + " callback="+callback);
        // The ad channel data reaches the game unchanged on success; errors and failures go
        // through errorCallback.
        AdChannelManager.getInstance().requestAdChannelData(new ResultCallback2<Map<String, String>>() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> data) {
                callback.onResult(statusCode, data);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                errorCallback(errorCode, errorMsg, callback);
            }

            @Override
            public void onFailure(int failureCode, String failureMsg) {
                errorCallback(failureCode, failureMsg, callback);
            }
        });
    }

    @Override
    public void sqSDKSetLocalLanguage(Activity activity, int iso) {
        LogHelper.d(TAG, "sqSDKSetLocalLanguage activity="+activity + " iso="+iso);
        // The numeric language id is stored first, then turned into a Configuration whose locale
        // supplies the language and country strings for LanguageUtils. The Configuration itself is
        // not applied here.
        SdkInfo.getInstance().setLanguageType(iso);
        Context context = activity.getApplicationContext();
        Configuration configuration = LocaleConfigHelper.getConfiguration(context, iso);
        LanguageUtils.configAppLanguage(configuration.locale.getLanguage(),configuration.locale.getCountry());
    }

    @Override
    public void sqSDKSetSwitchAccountCallback(SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKSetSwitchAccountCallback callback="+callback);
        // As with the bind callback, the base class always sees the callback, and a null one
        // leaves the previous SWITCH callback in place.
        super.sqSDKSetSwitchAccountCallback(callback);
        if (callback == null) {
            LogHelper.e(TAG, "sqSDKSetSwitchAccountCallback the callback is null!");
        } else {
            SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.SWITCH, callback);
        }
    }

    @Override
    public void sqSDKShareToSocialAPP(final Activity activity, final SocialType socialType,
                                      final String awardId, final Uri imgUri, final String serverId,
                                      final String roleId, final String roleName, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKShareToSocialAPP activity="+activity
                                       + " socialType="+socialType
                                       + " awardId="+awardId
                                       + " imgUri="+imgUri
                                       + " serverId="+serverId
                                       + " roleId="+roleId
                                       + " roleName="+roleName
                                       + " callback="+callback);
        // Sharing runs on TaskExecutor with a fresh ShareModel each time. ShareAwardInfo takes
        // serverId, roleId, roleName, awardId, an order different from this method's parameters.
        TaskExecutor.getInstance().execute(new Runnable() {
            public void run() {
                ShareAwardInfo shareAwardInfo = new ShareAwardInfo(serverId, roleId, roleName, awardId);
                ShareManager.getInstance().share(activity, new ShareModel(), shareAwardInfo, socialType, imgUri, callback);
            }
        });
    }

    @Override
    public void sqSDKTrackGameEvent(String eventType, final String eventName, final String eventValue) {
        LogHelper.d(TAG, "sqSDKTrackGameEvent eventType="+eventType
                                       + " eventName="+eventName
                                       + " eventValue="+eventValue);
        // The event is tracked on the calling thread, and eventType is used only here.
        RiverDataMonitor.getInstance()
                .trackGameEvent(eventType, eventName, eventValue);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The activity is read when the task runs, so it is whatever
                // RiverSDKApplicationProxy reports then, which can differ from the one in front
                // when the event was sent. The review check runs before the popup manager sees the
                // event.
                Activity activity =RiverSDKApplicationProxy.getCurrentActivity();
                GameReviewManager.getInstance()
                        .checkShowReviewDialog(activity, eventName, eventValue);
                GlobalPopupManager.getInstance().onGameEvent(activity, eventName);
            }
        });

    }

    @Override
    public void sqSDKTwitterLogin(final Activity activity, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKTwitterLogin activity="+activity + " callback="+callback);
        login(activity, UserType.TWITTER_TYPE, callback);
    }

    @Override
    public void sqSDKUnbindPlatform(Activity activity, UserType userType, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKUnbindPlatform activity="+activity
                                       + " userType="+userType
                                       + " callback="+callback);
        // Mirror of sqSDKBindPlatform: a successful unbind is reported with the same
        // createBindInfo map, and errors and failures go through errorCallback.
        AccountBindManager.getInstance().unbind(activity, userType, new ResultCallback2<Map<String, String>>() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> data) {
                LogHelper.i(TAG, "unbind success! userType = " + userType.name());
                LogHelper.i(TAG, statusCode ,data);
                callback.onResult(statusCode, createBindInfo(userType, data));
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                LogHelper.e(TAG, "unbind error! userType = " + String.valueOf(userType) + " errorMsg=" + errorMsg);
                errorCallback(errorCode, errorMsg, callback);
            }

            @Override
            public void onFailure(int failureCode, String errorMsg) {
                LogHelper.w(TAG, "unbind fail! userType = " + String.valueOf(userType) + "statusCode = " + failureCode + " errorMsg=" + errorMsg);
                errorCallback(failureCode, errorMsg, callback);
            }
        });
    }

    @Override
    public void sqSDKReportServerCode(final Activity activity, Bundle paramsBundle) {
        LogHelper.d(TAG, "sqSDKReportServerCode activity="+activity
                                       + " paramsBundle="+paramsBundle);
        // A null bundle is logged and nothing is reported.
        if (paramsBundle == null) {
            LogHelper.e("msg", "params is null!!!");
            return;
        }

        // Each value defaults to an empty string when its key is missing or maps to null. All
        // values are read before the background task starts, so later changes to the bundle do not
        // affect the report.
        final String serverCode = paramsBundle.getString("serverCode", "");
        final String roleId = paramsBundle.getString("roleId", "");
        final String roleName = paramsBundle.getString("roleName", "");
        final String roleLevel = paramsBundle.getString("roleLevel", "");
        final String vipLevel = paramsBundle.getString("vipLevel", "");
        final String diamonds = paramsBundle.getString("diamonds", "");
        final String castleLevel = paramsBundle.getString("castleLevel", "");
        // Unlike the four-argument overload, this one runs handleReportServerApi on TaskExecutor,
        // so the role save, server report and purchase setup happen off the caller's thread.
        TaskExecutor.getInstance().execute(new Runnable() {
            public void run() {
                handleReportServerApi(activity, serverCode, roleId, roleName, roleLevel, vipLevel, diamonds, castleLevel);
            }
        });
    }

}
