/*
 * Runs user login and logout for the global SDK. doLoginAction sends each user type to a local
 * request builder (anonymous device login or migrate code) or to the base class's platform flow,
 * whose requestServerFor* hooks here sign the platform credentials with the game's secret key and
 * post them to the login server. Every server reply goes through handleCallbackSuccess, which on
 * result 1 saves the user through GlobalLoginDao, refreshes the login cache and hands the caller a
 * flat string map; any other result clears the cache and goes to handleLoginFailed. Network
 * failures go to handleCallbackNetError, which can replay a cached login when the manifest flag
 * allows it. Static dialog helpers, driven by onActivityResult, keep asking the user to complete
 * account info until the web page reports it finished.
 */
package com.lanrato.riversdk.global.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.AppUtil;
import com.lanrato.riversdk.common.utils.DeviceUuidFactory;
import com.lanrato.riversdk.common.utils.JsonFormatter;
import com.lanrato.riversdk.common.utils.NetworkUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.encrypt.Md5Encrypt;
import com.lanrato.riversdk.core.callback.ResponseCallback;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.customdialog.CustomDialogManager;
import com.lanrato.riversdk.core.login.LoginResponseCallback;
import com.lanrato.riversdk.core.login.cache.LoginCache;
import com.lanrato.riversdk.core.login.cache.LoginCacheHelper;
import com.lanrato.riversdk.core.login.manager.BaseLoginManager;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.GameConfigHolder;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkInfo;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.HttpRequestManager;
import com.lanrato.riversdk.core.view.CommonAlertDialog;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.global.config.GlobalServerConfig;
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao;
import com.lanrato.riversdk.global.model.GlobalModelManager;
import com.lanrato.riversdk.global.view.TransparentDialog;
import com.lanrato.riversdk.global.webview.helper.GlobalWebViewHelper;
import com.lanrato.riversdk.global.webview.model.GlobalJSMethod;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.aspect.trace.debug.annotation.DebugTrace;

/**
 * Fills in the server-request hooks of BaseLoginManager for the global login API and adds cache
 * fallback, error-code retries and the user-info prompt flow on top of them.
 */
public class GlobalBaseLoginManager extends BaseLoginManager
{

    public static final String TAG = "GlobalBaseLoginManager";

    public static final String KEY_USER_TYPE = "USERTYPE";
    public static final String KEY_FB_LOGIN_BEHAVIOR = "FB_LOGINBEHAVIOR";

    public static final String KEY_LOGIN_USERNAME = "LOGIN_USERNAME";
    public static final String KEY_LOGIN_PWD = "LOGIN_PWD";
    /**
     * Keys under which migrateCodeLogin reads the transfer code and its password from the caller's
     * DataBundle.
     */
    public static final String KEY_MIGRATE_CODE = "MIGRATE_CODE";
    public static final String KEY_MIGRATE_CODE_PWD = "MIGRATE_CODE_PWD";
    /**
     * Compared as strings with the ERROR_CODE field of a failed reply's data; a match makes
     * handleTwitterRequestFailed or handleFacebookRequestFailed log that platform out and start
     * its login again.
     */
    public static final String TWITTER_ERROR_CODE = "89";
    public static final String FACEBOOK_ERROR_CODE = "190";
    /**
     * Activity request codes. REQUEST_WRITE_USER_INFO tags the info web page opened by
     * openWriteUserInfoPage, and onActivityResult handles results for it and for
     * REQUEST_USER_INFO_TIP.
     */
    public static final int REQUEST_USER_INFO = 14135;
    public static final int REQUEST_USER_INFO_TIP = 14136;
    public static final int REQUEST_WRITE_USER_INFO = 14137;
    /**
     * Server result code that, for a NORMAL_TYPE login, makes handleLoginFailed notify
     * LoginController before it reports the failure.
     */
    public static final int ERROR_CODE_SPECIAL_LOGIN = -900209;
    /**
     * Result codes that onActivityResult expects for REQUEST_USER_INFO_TIP: 301 shows the info tip
     * dialog and 302 closes the current custom dialog.
     */
    public static final int RESULT_SHOW_USER_INFO_TIP = 301;
    public static final int RESULT_CLOSE_CUSTOM_DIALOG = 302;

    /**
     * Event names sent to RiverDataMonitor when the info page reports completion, when the tip
     * dialog is shown and when the transparent mask is shown.
     */
    public static final String EVENT_COMPLETE_USER_INFO = "custom_complete_user_info";
    public static final String EVENT_SHOW_USERINFO_TIP_DIALOG = "custom_show_userinfo_tip_dialog";
    public static final String EVENT_SHOW_TRANSPARENT_VIEW = "custom_show_transparent_view";


    /**
     * Entry point for every login type. It checks the network first, then dispatches on the type.
     * A type without a case falls to default, and then loginCallback is never called.
     */
    @DebugTrace
    public void doLoginAction(Activity activity, UserType type, DataBundle dataBundle, ResultCallback2<Map<String, String>> loginCallback)
    {
        LogHelper.d(TAG, "doLoginAction activity=" + activity + " loginType=" + type + " dataBundle=" +dataBundle + " callback=" + loginCallback);
        // With no network the request is not sent at all. The failure still goes through
        // handleCallbackNetError with code 10001 and an empty unique id, so with the login cache
        // enabled a cached result for this type can be replayed offline instead of an error.
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            handleCallbackNetError(activity, type, "", 10001, ResourceUtils.getString(activity, "g1_network_error_notice"), loginCallback);
            return;
        }

        switch (type) {
            case NORMAL_TYPE:
                onBundleLogin(activity, dataBundle, loginCallback);
                break;
            case ANYNOMOUS_TYPE:
                directLogin(activity, loginCallback);
                break;
            case FACEBOOK_TYPE:
                Bundle fbLoginbundle;
                // Facebook is the only platform that takes extra data. A null DataBundle becomes
                // an empty Bundle, so thirdPartyLoginWithData always receives a non-null Bundle.
                if (dataBundle == null) {
                    fbLoginbundle = new Bundle();
                } else {
                    fbLoginbundle = dataBundle.getData();
                }

                onPlatformLoginStart(type);
                thirdPartyLoginWithData(activity, type, fbLoginbundle, loginCallback);
                break;
            case GOOGLE_TYPE:
                onPlatformLoginStart(type);
                thirdPartyLogin(activity, type, loginCallback);
                break;
            case TWITTER_TYPE:
                onPlatformLoginStart(type);
                thirdPartyLogin(activity, type, loginCallback);
                break;
            // migrateCodeLogin reads the code and password from dataBundle without a null check,
            // so this type needs a non-null bundle.
            case MIGRATE_CODE:
                migrateCodeLogin(activity, dataBundle, loginCallback);
                break;
            case LINE_TYPE:
                onPlatformLoginStart(type);
                thirdPartyLogin(activity, type, loginCallback);
                break;
            case NAVER_TYPE:
                onPlatformLoginStart(type);
                thirdPartyLogin(activity, type, loginCallback);
                break;
            // Huawei goes straight to the platform flow, without the onPlatformLoginStart notice
            // that the other platform types get.
            case HUAWEI_TYPE:
                thirdPartyLogin(activity, type, loginCallback);
                break;
            default:
                break;
        }
    }


    /**
     * Anonymous device login: builds a signed request from the stored login id and the game
     * config, posts it to direct_login, and routes the reply to handleLoginSuccess or
     * handleCallbackNetError with that id as the cache key.
     */
    @DebugTrace
    protected void directLogin(final Activity activity, final ResultCallback2<Map<String, String>> loginCallback)
    {
        LogHelper.d(TAG, "directLogin activity=" + activity + " loginCallback=" + loginCallback);

        // Records the channel before the request, so SdkInfo shows it even while the reply is
        // pending.
        SdkInfo.getInstance().setLoginChannel("mac");

        String timeStamp = AppUtil.getTimeStamp();
        String gameCode = GameConfigHolder.getInstance().getSdkConfig().getStringData("GAMECODE");
        String gameId = GameConfigHolder.getInstance().getSdkConfig().getStringData("PRODUCTID");
        String secKey = GameConfigHolder.getInstance().getSdkConfig().getStringData("SECRETKEY");
        String nickToken = GameConfigHolder.getInstance().getLoginId();
        // When no login id is stored yet, a device UUID is generated and saved. Later anonymous
        // logins then reuse the same id and hit the same server account and cache entry.
        if (JsonFormatter.isEmpty(nickToken))
        {
            // 本地没有登录ID时用设备UUID生成并保存
            DeviceUuidFactory uuidFactory = new DeviceUuidFactory(activity);
            nickToken = uuidFactory.getDeviceUuid().toString();
            GameConfigHolder.getInstance().saveLoginId(activity, nickToken);
        }
        // The sign is the MD5 of the fields joined with no separator in this fixed order. For
        // example, id "u1", game code "g", timestamp "100" and key "k" give md5("u1g100k").
        // Changing the order breaks the signature.
        String urlSign = Md5Encrypt.md5(nickToken + gameCode + timeStamp + secKey);
        String url = GlobalServerConfig.getLoginBaseUrl() + "direct_login";

        Bundle bundle = new Bundle();
        bundle.putString("loginId", nickToken);
        bundle.putString("timeStamp", timeStamp);
        // The same token is sent as both loginId and gpid.
        bundle.putString("gpid", nickToken);
        bundle.putString("gameCode", gameCode);
        bundle.putString("gameId", gameId);
        bundle.putString("sign", urlSign);

        RequestEntity requestEntity = RequestEntity.obtain(bundle);

        UserType type = UserType.ANYNOMOUS_TYPE;
        // Copied into a final local so the anonymous callback can capture it as the cache key for
        // both success and failure.
        final String uniqueId = nickToken;
        ResponseCallback responseCallback = new ResponseCallback<JSONObject>()
        {

            @Override
            public void callbackSuccess(JSONObject jsonObject)
            {
                handleLoginSuccess(activity, UserType.ANYNOMOUS_TYPE, uniqueId, jsonObject, loginCallback);
            }

            @Override
            public void callbackError(String errorMsg)
            {
                // 请求失败
                LogHelper.w(TAG, "callbackError error=" + errorMsg);
                handleCallbackNetError(activity, UserType.ANYNOMOUS_TYPE, uniqueId, 10001, errorMsg, loginCallback);
            }
        };

        // The wrapper carries the login type along with the response callback. onLoginRequestSent
        // is called right after the request is handed to HttpRequestManager, not when the reply
        // arrives.
        LoginResponseCallback loginResponseCallback = new LoginResponseCallback(type, responseCallback);

        HttpRequestManager.getInstance().request(activity, url, requestEntity, true, loginResponseCallback);
        onLoginRequestSent(type);
    }


    public void onLoginCancelled(Activity activity, ResultCallback2<Map<String, String>> loginCallback)
    {

    }

    public void onLoginDismissed(Activity activity)
    {

    }

    /**
     * Recovery for a reply whose ERROR_CODE asks for a fresh platform login: it logs the platform
     * out and, only if that succeeds, runs thirdPartyLogin again with the same callback. A logout
     * failure or error goes straight to loginCallback.
     */
    @DebugTrace
    protected void handleLoginErrorCode(final Activity activity, final UserType userType, final ResultCallback2<Map<String, String>> loginCallback)
    {
        LogHelper.d(TAG, "handleLoginErrorCode1 activity=" + activity + " userType=" + userType + " callback="+loginCallback);
        platformLogout(activity, userType, new ResultCallback2<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> resultMap) {
                thirdPartyLogin(activity, userType, loginCallback);
            }

            @Override
            public void onFailure(int code, String msg) {
                loginCallback.onFailure(code, msg);
            }

            @Override
            public void onError(int code, String errorMsg) {
                loginCallback.onError(code, errorMsg);
            }
        });

    }

    /**
     * Wipes every piece of local login state: the SdkInfo login info, the cached user model and
     * the saved account. It also stores the login status as false and the user type as NULL_TYPE,
     * so isLogin reports false afterwards.
     */
    protected void clearLoginData(Context context)
    {
        // 清除保存的数据
        SdkInfo.getInstance().clearLoginInfo();
        GlobalModelManager.getInstance().clearUserData();
        GlobalLoginDao.getInstance().clearLoginAccount(context);
        GlobalLoginDao.getInstance().setLoginStatus(context, false);
        GlobalLoginDao.getInstance().setUserType(context, UserType.NULL_TYPE);
    }

    /**
     * Reads the persisted login status from GlobalLoginDao, not any in-memory state, so it
     * reflects clearLoginData and saved logins.
     */
    public boolean isLogin(Context context)
    {
        return GlobalLoginDao.getInstance().isUserLoggedIn(context);
    }

    /**
     * Local data is cleared before the platform logout, so the SDK counts as logged out even if
     * the platform logout later fails.
     */
    @DebugTrace
    public void logout(Context context, UserType loginType, ResultCallback2<Map<String, String>> logoutCallback){
        LogHelper.d(TAG, "logout context=" + context + " userType=" + loginType + " callback="+ logoutCallback);
        clearLoginData(context);
        platformLogout(context, loginType, logoutCallback);
    }

    /**
     * Logs out of the platform SDK for the given type. Facebook, Twitter, Naver, Huawei and any
     * unlisted type report success at once with code 1 and an empty map. Google and Line get no
     * report from this method itself; thirdPartyLogout receives their callback.
     */
    @DebugTrace
    public void platformLogout(Context context, UserType loginType, ResultCallback2<Map<String, String>> logoutCallback){
        LogHelper.d(TAG, "platformLogout context=" + context +" userType=" + loginType + " callback="+ logoutCallback);
        Map<String, String> resultData = new HashMap<>();
        switch (loginType){
            case FACEBOOK_TYPE:
                thirdPartyLogout(context, loginType, logoutCallback);
                // The callback is null-checked here because handleTwitterRequestFailed-style
                // callers may pass null. This success does not wait for thirdPartyLogout to
                // finish.
                if(logoutCallback != null)
                    logoutCallback.onSuccess(1, resultData);
                break;
            case GOOGLE_TYPE:
                thirdPartyLogout(context, loginType, logoutCallback);
                break;
            case TWITTER_TYPE:
                thirdPartyLogout(context, loginType, logoutCallback);
                if(logoutCallback != null)
                    logoutCallback.onSuccess(1, resultData);
                break;
            case LINE_TYPE:
                thirdPartyLogout(context, loginType, logoutCallback);
                break;
            case NAVER_TYPE:
                thirdPartyLogout(context, loginType, logoutCallback);
                if(logoutCallback != null)
                    logoutCallback.onSuccess(1, resultData);
                break;
            case HUAWEI_TYPE:
                thirdPartyLogout(context, loginType, logoutCallback);
                if(logoutCallback != null)
                    logoutCallback.onSuccess(1, resultData);
                break;
            default:
                if(logoutCallback != null)
                    logoutCallback.onSuccess(1, resultData);
                break;
        }

    }





    /**
     * Entry for a fresh server reply. It marks the reply as not from the cache, so a successful
     * result is written to the login cache.
     */
    protected void handleLoginSuccess(Activity activity, UserType loginType, String uniqueId, JSONObject response, ResultCallback2<Map<String, String>> loginCallback)
    {
        handleCallbackSuccess(activity, loginType, uniqueId, response, false, loginCallback);
    }

    /**
     * Shared handler for live and cached replies. It treats result 1 as success and anything else
     * as failure. If response is null nothing happens and loginCallback is never called.
     */
    private void handleCallbackSuccess(Activity activity, UserType loginType, String uniqueId, JSONObject response, boolean isFromCache, ResultCallback2<Map<String, String>> loginCallback)
    {
        LogHelper.i(TAG, " handleCallbackSuccess userType = " + loginType + " result = " + JsonFormatter.toJsonString(response));
        Context context = activity.getApplicationContext();

        if (response != null)
        {
            int result = response.optInt("result");
            String msg = response.optString("msg");
            JSONObject dataPart = response.optJSONObject("data");
            // Only result 1 counts as success. The data object is read without a null check in
            // this branch, so the server must send it with a successful reply.
            if (result == 1)
            {
                // 请求成功
                GlobalLoginDao.getInstance().saveUserInfo(context, loginType, dataPart);
                GlobalLoginDao.getInstance().saveLoginAccount(context, "", "", loginType);
                GlobalLoginDao.getInstance().saveLoginResult(context, loginType, dataPart);
                // A FIRST_PLAY value of "1" marks a new account, so a registration is tracked in
                // addition to the login.
                String firstPlay = dataPart.optString("FIRST_PLAY");
                if ("1".equals(firstPlay))
                {
                    RiverDataMonitor.getInstance().trackSDKRegister(loginType);
                }

                // A replay from the cache is not written back, so a cache entry keeps the result
                // from the last live successful login.
                if (!isFromCache)
                {
                    saveLoginCache(context, loginType, uniqueId, response);
                }

                // The caller is called back last, after all saving and tracking, so its handler
                // sees the stored state.
                buildLoginResultMap(activity, loginType, msg, dataPart, loginCallback);

            }
            else
            {
                // 清空缓存
                removeLoginCache(context, loginType);
                // 请求失败
                handleLoginFailed(activity, loginType, false, result, msg, dataPart, loginCallback);
            }
        }
    }

    /**
     * Flattens the reply data into a string map for the game. Missing fields become empty strings
     * through optString, USER_TYPE is the enum's toString, and success is always reported with
     * code 1.
     */
    protected void buildLoginResultMap(Activity activity, UserType loginType, String msg, JSONObject data, ResultCallback2<Map<String, String>> loginCallback)
    {
        Map<String, String> resultMap = new HashMap<>();
        String uid = data.optString("UID");
        String timeStamp = data.optString("TIMESTAMP");
        String loginAccount = data.optString("LOGIN_ACCOUNT");
        String gameToken = data.optString("GAME_TOKEN");
        String loginToken = data.optString("LOGIN_TOKEN");
        String sid = data.optString("SID");
        String pid = data.optString("PID");
        String needComplete = data.optString("NEED_COMPLETE");
        String remark = data.optString("REMARK");
        String isUpgrade = data.optString("IS_UPGRADE");
        String upgradeName = data.optString("UPGRADE_NAME");
        resultMap.put("USER_TYPE", loginType.toString());
        resultMap.put("UID", uid);
        resultMap.put("msg", msg);
        resultMap.put("TIMESTAMP", timeStamp);
        resultMap.put("LOGIN_ACCOUNT", loginAccount);
        resultMap.put("GAME_TOKEN", gameToken);
        resultMap.put("LOGIN_TOKEN", loginToken);
        resultMap.put("SID", sid);
        resultMap.put("PID", pid);
        resultMap.put("NEED_COMPLETE", needComplete);
        resultMap.put("REMARK", remark);
        resultMap.put("IS_UPGRADE", isUpgrade);
        resultMap.put("UPGRADE_NAME", upgradeName);
        loginCallback.onSuccess(1, resultMap);
    }

    /**
     * The base class handles the result first. The info-prompt cycle below reacts only when the
     * host activity forwards its results to this manager.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(activity, requestCode, resultCode, data);
        // When the info page closes with any result other than RESULT_FINISH_USER_INFO, including
        // a back press, the transparent mask appears. Touching it reopens the tip dialog, so the
        // prompt comes back until the page reports completion.
        if (requestCode == REQUEST_WRITE_USER_INFO)
        {
            if (resultCode == GlobalJSMethod.RESULT_FINISH_USER_INFO)
            {
                RiverDataMonitor.getInstance().trackEvent(EVENT_COMPLETE_USER_INFO, new HashMap<String, Object>());
            }
            else
            {
                showTransparentView(activity);
            }
        }
        else if (requestCode == REQUEST_USER_INFO_TIP)
        {
            // For REQUEST_USER_INFO_TIP, 301 shows the tip dialog and 302 closes the custom
            // dialog; other result codes are ignored.
            if (resultCode == RESULT_SHOW_USER_INFO_TIP)
            {
                showUserInfoTipDialog(activity);
            }
            else if (resultCode == RESULT_CLOSE_CUSTOM_DIALOG)
            {
                // 关闭当前的自定义对话框
                CustomDialogManager.getInstance().dismiss(activity);
            }
        }
    }

    /**
     * 显示校验用户信息对话框
     *
     * @param activity
     */
    public static void showUserInfoTipDialog(final Activity activity)
    {
        // The dialog is final so both button listeners can dismiss it.
        final CommonAlertDialog dialog = new CommonAlertDialog(activity);
        dialog.setTitle(ResourceUtils.getString(activity, "g1_sdk_tip"));
        dialog.setMessage(ResourceUtils.getString(activity, "g1_sdk_require_write_info_text"));
        // Write opens the info page for a result with REQUEST_WRITE_USER_INFO and then closes the
        // dialog. The page's outcome comes back through onActivityResult.
        dialog.setPositiveButton(ResourceUtils.getString(activity, "g1_sdk_write"), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                RiverDataMonitor.getInstance().trackViewClick(this, v);

                openWriteUserInfoPage(activity);
                dialog.dismiss();
            }
        });
        // Close does not end the prompt. It swaps the dialog for the transparent mask, which
        // brings the dialog back on touch.
        dialog.setNegativeButton(ResourceUtils.getString(activity, "g1_sdk_close"), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                RiverDataMonitor.getInstance().trackViewClick(this, v);

                dialog.dismiss();
                showTransparentView(activity);
            }
        });
        dialog.show();

        // The event is tracked once per display, including each time the mask brings the dialog
        // back.
        RiverDataMonitor.getInstance().trackEvent(EVENT_SHOW_USERINFO_TIP_DIALOG, new HashMap<String, Object>());
    }

    /**
     * 打开信息填写页面
     *
     * @param activity
     */
    private static void openWriteUserInfoPage(Activity activity)
    {
        // A null activity is logged and ignored, because the web page needs an activity to start
        // from and to return its result to.
        if (activity == null)
        {
            LogHelper.i(TAG, "openWriteUserInfoPage activity is null!");
            return;
        }

        GlobalWebViewHelper.startWebViewForResult(activity, WebViewUtil.WebType.WRITE_USER_INFO, null, REQUEST_WRITE_USER_INFO);
    }

    /**
     * 显示透明遮罩，点击遮罩重新弹出信息对话框
     *
     * @param activity
     */
    private static void showTransparentView(final Activity activity)
    {
        // A touch on the mask first shows the tip dialog again and then dismisses the mask, so one
        // of the two is on screen at each step.
        TransparentDialog transparentView = new TransparentDialog(activity, new TransparentDialog.OnTouchListener()
        {
            @Override
            public void onTouch(Dialog dialog)
            {
                showUserInfoTipDialog(activity);
                dialog.dismiss();
            }
        });
        transparentView.show();

        RiverDataMonitor.getInstance().trackEvent(EVENT_SHOW_TRANSPARENT_VIEW, new HashMap<String, Object>());
    }

    /**
     * 包装登录回调，失败时把弹窗信息和消息一起以 JSON 返回
     */
    protected ResultCallback2 createPopupCallback(final int errorCode, final String msg, final JSONObject datalJsonObj, final ResultCallback2<Map<String, String>> loginCallback)
    {
        // The returned callback forwards success and error unchanged. On failure it ignores the
        // code and message it is given and uses the errorCode and msg captured here. For example,
        // a later onFailure(0, "x") still reaches loginCallback as onFailure(errorCode, msg).
        return new ResultCallback2<Map<String, String>>()
        {
            @Override
            public void onSuccess(int code, Map<String, String> resultMap)
            {
                loginCallback.onSuccess(code, resultMap);
            }

            @Override
            public void onFailure(int code, String errorMsg)
            {
                // With reply data present, the failure message becomes a JSON string holding
                // NEED_POPUP, POPUP_BTN_URL, POPUP_BTN_TEXT and msg. Missing fields become empty
                // strings through optString, and the game must parse this text.
                if (datalJsonObj != null)
                {
                    String needPopup = datalJsonObj.optString("NEED_POPUP");
                    String btnUrl = datalJsonObj.optString("POPUP_BTN_URL");
                    String btnText = datalJsonObj.optString("POPUP_BTN_TEXT");
                    JSONObject extInfoObj = new JSONObject();
                    try
                    {
                        extInfoObj.put("NEED_POPUP", needPopup);
                        extInfoObj.put("POPUP_BTN_URL", btnUrl);
                        extInfoObj.put("POPUP_BTN_TEXT", btnText);
                        extInfoObj.put("msg", msg);

                        loginCallback.onFailure(errorCode, extInfoObj.toString());
                    }
                    catch (JSONException e)
                    {
                        // If building the JSON fails, the caller still gets the plain message with
                        // the same code.
                        e.printStackTrace();
                        loginCallback.onFailure(errorCode, msg);
                    }
                }
                else
                {
                    loginCallback.onFailure(errorCode, msg);
                }
            }

            @Override
            public void onError(int code, String errorMsg)
            {
                loginCallback.onError(code, errorMsg);
            }

        };
    }

    /**
     * Google login: signs the auth code and ID token with the game config and posts them to
     * google/sdk_login. The id argument is not sent; it only keys the login cache for this user.
     */
    @Override
    @DebugTrace
    public void requestServerForGoogle(Activity activity, String id, String authCode,String idToken, boolean isAutoLogin, ResultCallback2<Map<String, String>> loginCallback)
    {
        LogHelper.d(TAG, "requestServerForGoogle activity="+activity+" userId="+id+" authCode=***"+" idToken=***"+" isAutoLogin="+(isAutoLogin ? 1 : 0)+" callback="+loginCallback);
        SdkInfo.getInstance().setLoginChannel("google");
        String timeStamp = AppUtil.getTimeStamp();
        String gameCode = GameConfigHolder.getInstance().getSdkConfig().getStringData("GAMECODE");
        String gameId = GameConfigHolder.getInstance().getSdkConfig().getStringData("PRODUCTID");
        String secKey = GameConfigHolder.getInstance().getSdkConfig().getStringData("SECRETKEY");
        // The sign order is authCode, idToken, game code, timestamp, secret key. The bundle order
        // does not matter, but the sign order must match what the server computes.
        String urlSign = Md5Encrypt.md5(authCode + idToken + gameCode + timeStamp + secKey);
        String url = GlobalServerConfig.getLoginBaseUrl() + "google/sdk_login";

        Bundle bundle = new Bundle();
        bundle.putString("code", authCode);
        bundle.putString("idToken", idToken);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("gameCode", gameCode);
        bundle.putString("gameId", gameId);
        bundle.putString("sign", urlSign);

        RequestEntity requestEntity = RequestEntity.obtain(bundle);

        UserType type = UserType.GOOGLE_TYPE;
        ResponseCallback responseCallback = new ResponseCallback<JSONObject>()
        {

            @Override
            public void callbackSuccess(JSONObject jsonObject)
            {
                // The Google user id is the cache key, so a later network failure can replay this
                // user's cached reply.
                handleLoginSuccess(activity, UserType.GOOGLE_TYPE, id, jsonObject, loginCallback);
            }

            @Override
            public void callbackError(String errorMsg)
            {
                // 请求失败
                handleCallbackNetError(activity, UserType.GOOGLE_TYPE, id, 10001, errorMsg, loginCallback);
            }
        };

        LoginResponseCallback loginResponseCallback = new LoginResponseCallback(type, responseCallback);

        HttpRequestManager.getInstance().request(activity, url, requestEntity, true, loginResponseCallback);
        onLoginRequestSent(type);
    }

    /**
     * Twitter login: sends the OAuth token and secret to twitter/sdk_login. The id and userName
     * are used only for logging and as the cache key.
     */
    @Override
    @DebugTrace
    public void requestServerForTwitter(Activity activity, String id, String userName, String token, String secret, boolean isAutoLogin, ResultCallback2<Map<String, String>> loginCallback)
    {
        LogHelper.d(TAG, "requestServerForTwitter activity="+activity+" userId="+id+" userName=" +userName +" token=***"+" secret=***"+" isAutoLogin="+(isAutoLogin ? 1 : 0)+" callback="+loginCallback);
        SdkInfo.getInstance().setLoginChannel("tw");
        String timeStamp = AppUtil.getTimeStamp();
        String gameCode = GameConfigHolder.getInstance().getSdkConfig().getStringData("GAMECODE");
        String gameId = GameConfigHolder.getInstance().getSdkConfig().getStringData("PRODUCTID");
        String secKey = GameConfigHolder.getInstance().getSdkConfig().getStringData("SECRETKEY");
        String authToken = token;
        String authSecret = secret;
        // Signed over token, secret, game code, timestamp and secret key, in that order with no
        // separator.
        String urlSign = Md5Encrypt.md5(authToken + authSecret + gameCode + timeStamp + secKey);
        String url = GlobalServerConfig.getLoginBaseUrl() + "twitter/sdk_login";

        Bundle bundle = new Bundle();
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("authToken", authToken);
        bundle.putString("authSecret", authSecret);
        bundle.putString("gameCode", gameCode);
        bundle.putString("gameId", gameId);
        bundle.putString("sign", urlSign);

        RequestEntity requestEntity = RequestEntity.obtain(bundle);

        UserType type = UserType.TWITTER_TYPE;
        ResponseCallback responseCallback = new ResponseCallback<JSONObject>()
        {

            @Override
            public void callbackSuccess(JSONObject jsonObject)
            {
                handleLoginSuccess(activity, UserType.TWITTER_TYPE, id, jsonObject, loginCallback);
            }

            @Override
            public void callbackError(String errorMsg)
            {
                // 请求失败
                handleCallbackNetError(activity, UserType.TWITTER_TYPE, id, 10001, errorMsg, loginCallback);
            }
        };

        LoginResponseCallback loginResponseCallback = new LoginResponseCallback(type, responseCallback);

        HttpRequestManager.getInstance().request(activity, url, requestEntity, true, loginResponseCallback);
        onLoginRequestSent(type);
    }

    /**
     * Facebook login: sends the access token, the configured Facebook app id and the business
     * token to facebook/sdk_login. The user id serves as the cache key.
     */
    @Override
    @DebugTrace
    protected void requestServerForFacebook(Activity activity, String id, String accessToken, String businessToken, boolean isAutoLogin, ResultCallback2<Map<String, String>> loginCallback)
    {
        LogHelper.d(TAG, "requestServerForFacebook activity="+activity+" userId="+id+" accessToken=***"+" businessToken=***"+" isAutoLogin="+(isAutoLogin ? 1 : 0)+" callback="+loginCallback);
        SdkInfo.getInstance().setLoginChannel("fb");
        String timeStamp = AppUtil.getTimeStamp();
        String appId = GameConfigHolder.getInstance().getSdkConfig().getStringData("FACEBOOK_APP_ID");
        String gameCode = GameConfigHolder.getInstance().getSdkConfig().getStringData("GAMECODE");
        String gameId = GameConfigHolder.getInstance().getSdkConfig().getStringData("PRODUCTID");
        String secKey = GameConfigHolder.getInstance().getSdkConfig().getStringData("SECRETKEY");
        // Here the app id comes first and the business token before the access token, unlike the
        // order of the bundle fields. The sign follows this order, not the bundle's.
        String urlSign = Md5Encrypt.md5(appId + businessToken + accessToken + gameCode + timeStamp + secKey);
        String url = GlobalServerConfig.getLoginBaseUrl() + "facebook/sdk_login";

        Bundle bundle = new Bundle();
        bundle.putString("accessToken", accessToken);
        bundle.putString("appId", appId);
        bundle.putString("businessToken", businessToken);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("gameCode", gameCode);
        bundle.putString("gameId", gameId);
        bundle.putString("sign", urlSign);

        RequestEntity requestEntity = RequestEntity.obtain(bundle);

        UserType type = UserType.FACEBOOK_TYPE;
        ResponseCallback responseCallback = new ResponseCallback<JSONObject>()
        {

            @Override
            public void callbackSuccess(JSONObject jsonObject)
            {
                handleLoginSuccess(activity, UserType.FACEBOOK_TYPE, id, jsonObject, loginCallback);
            }

            @Override
            public void callbackError(String errorMsg)
            {
                // 请求失败
                handleCallbackNetError(activity, UserType.FACEBOOK_TYPE, id, 10001, errorMsg, loginCallback);
            }
        };

        LoginResponseCallback loginResponseCallback = new LoginResponseCallback(type, responseCallback);

        HttpRequestManager.getInstance().request(activity, url, requestEntity, true, loginResponseCallback);
        onLoginRequestSent(type);
    }

    /**
     * Does nothing in this class. NORMAL_TYPE logins from doLoginAction land here, and a subclass
     * must override it to get any result to the caller.
     */
    public void onBundleLogin(Activity context, DataBundle dataBundle, ResultCallback2<Map<String, String>> loginCallback)
    {

    }

    public void onBundleLoginRetry(Activity context, DataBundle dataBundle, ResultCallback2<Map<String, String>> loginCallback)
    {

    }

    public void onSdkCallback(Activity activity, int functionCode, String data, SDKCallback sdkCallback)
    {

    }

    /**
     * Failure path for a server reply with a result other than 1. It tracks the failure with the
     * fixed code 10002, wraps the callback so the server's result code and popup info reach the
     * game, then picks a recovery or reports the failure.
     */
    @DebugTrace
    protected void handleLoginFailed(final Activity activity, final UserType loginType, final boolean isRegister, final int errCode, final String msg, final JSONObject data, final ResultCallback2<Map<String, String>> loginCallback)
    {
        LogHelper.d(TAG, "loginFailedCallback activity=" + activity + " type="+loginType+" isRegister="+(isRegister ? 1 : 0)+" code=" + errCode + " msg="+msg+" data="+data+" callback="+loginCallback);
        // Registration failures and login failures are tracked separately. A login failure is
        // tracked twice, the second time tagged with the request_login_api step.
        if (isRegister)
        {
            RiverDataMonitor.getInstance().trackRegisterFailed(10002, msg);
        }
        else
        {
            RiverDataMonitor.getInstance().trackLoginFailed(loginType, 10002, msg);
            RiverDataMonitor.getInstance().trackLoginFailed(loginType, "request_login_api", 10002, msg);
        }

        // Every branch below reports through this wrapper, so the game always receives errCode
        // (the server result) and the optional popup JSON, whatever code a branch passes in.
        ResultCallback2 popupCallback = createPopupCallback(errCode, msg, data, loginCallback);
        if (data != null)
        {
            // An ERROR_CODE of "1" on a type that BaseLoginManager allows to log in again triggers
            // logout and a fresh platform login. Checking this first means it wins over the
            // Twitter and Facebook rules.
            String errorCode = data.optString("ERROR_CODE");
            // 错误码为1时需要重新走登录渠道流程
            if ("1".equals(errorCode) && BaseLoginManager.supportReLogin(loginType))
            {
                handleLoginErrorCode(activity, loginType, popupCallback);
                return;
            }
            if (loginType == UserType.TWITTER_TYPE)
            {
                // twitter 特殊处理
                handleTwitterRequestFailed(activity, errorCode, msg, popupCallback);
            }
            else if (loginType == UserType.FACEBOOK_TYPE)
            {
                handleFacebookRequestFailed(activity, errorCode, msg, popupCallback);
            }
            else
            {
                // Only the special code combined with NORMAL_TYPE notifies LoginController. The
                // failure is reported to the game in either case.
                if(errCode == ERROR_CODE_SPECIAL_LOGIN && loginType == UserType.NORMAL_TYPE)
                {
                    LoginController.getInstance().onSpecialLoginError(activity);
                }
                popupCallback.onFailure(0, msg);
            }
        }
        else
        {
            // Without reply data there is no popup info, so the wrapper passes errCode and the
            // plain msg.
            popupCallback.onFailure(0, msg);
        }
    }

    /**
     * For TWITTER_ERROR_CODE the Twitter session is dropped without waiting for a result, and
     * login starts again at once with the same callback. Any other code is a plain failure.
     */
    @DebugTrace
    protected void handleTwitterRequestFailed(Activity activity, String errorCode, String msg, ResultCallback2<Map<String, String>> loginCallback)
    {
        LogHelper.d(TAG, "handleTwitterRequestFailed activity=" + activity + " errorCode="+errorCode+" msg="+msg+" callback="+loginCallback);
        if (TWITTER_ERROR_CODE.equals(errorCode))
        {
            UserType type = UserType.TWITTER_TYPE;
            thirdPartyLogout(activity, type, null);
            thirdPartyLogin(activity, type, loginCallback);
        }
        else
        {
            loginCallback.onFailure(0, msg);
        }
    }

    /**
     * For FACEBOOK_ERROR_CODE it goes through platformLogout, whose Facebook case reports success
     * right away, and then logs in again. Any other code is a plain failure.
     */
    @DebugTrace
    protected void handleFacebookRequestFailed(final Activity activity, String errorCode, final String msg, final ResultCallback2<Map<String, String>> loginCallback)
    {
        LogHelper.d(TAG, "handleFacebookRequestFailed activity=" + activity + " errorCode="+errorCode+" msg="+msg+" callback="+loginCallback);
        if (FACEBOOK_ERROR_CODE.equals(errorCode))
        {
            platformLogout(activity, UserType.FACEBOOK_TYPE, new ResultCallback2<Map<String, String>>()
            {

                @Override
                public void onError(int code, String errorMsg)
                {
                    loginCallback.onError(code, errorMsg);
                }

                @Override
                public void onFailure(int code, String errorMsg)
                {
                    loginCallback.onFailure(code, errorMsg);
                }
                
				@Override
                public void onSuccess(int code, Map<String, String> resultMap)
                {
                    thirdPartyLogin(activity, UserType.FACEBOOK_TYPE, loginCallback);
                }
            });
        }
        else
        {
			loginCallback.onFailure(0, msg);
        }
    }



    // ===== [beg]业务HTTP请求相关实现 =====

    @Override
    @DebugTrace
    protected void requestServerForLine(final Activity activity, String id, String accessToken, boolean isAutoLogin, ResultCallback2<Map<String, String>> loginCallback)
    {
        // Line login: sends only the access token to line/sdk_login, signed as token, game code,
        // timestamp and secret key. The id argument is used only as the cache key.
        LogHelper.d(TAG, "requestServerForLine activity="+activity+" userId="+id+" accessToken=***" +" isAutoLogin="+(isAutoLogin ? 1 : 0)+" callback=" +loginCallback);

        SdkInfo.getInstance().setLoginChannel("line");
        String timeStamp = AppUtil.getTimeStamp();
        String gameCode = GameConfigHolder.getInstance().getSdkConfig().getStringData("GAMECODE");
        String gameId = GameConfigHolder.getInstance().getSdkConfig().getStringData("PRODUCTID");
        String secKey = GameConfigHolder.getInstance().getSdkConfig().getStringData("SECRETKEY");
        String lineAccessToken = accessToken;
        String urlSign = Md5Encrypt.md5(lineAccessToken + gameCode + timeStamp + secKey);
        String url = GlobalServerConfig.getLoginBaseUrl() + "line/sdk_login";

        Bundle bundle = new Bundle();
        bundle.putString("accessToken", lineAccessToken);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("gameCode", gameCode);
        bundle.putString("gameId", gameId);
        bundle.putString("sign", urlSign);

        RequestEntity requestEntity = RequestEntity.obtain(bundle);

        UserType type = UserType.LINE_TYPE;
        ResponseCallback responseCallback = new ResponseCallback<JSONObject>()
        {

            @Override
            public void callbackSuccess(JSONObject jsonObject)
            {
                handleLoginSuccess(activity, UserType.LINE_TYPE, id, jsonObject, loginCallback);
            }

            @Override
            public void callbackError(String errorMsg)
            {
                // 请求失败
                handleCallbackNetError(activity, UserType.LINE_TYPE, id, 10001, errorMsg, loginCallback);
            }
        };

        LoginResponseCallback loginResponseCallback = new LoginResponseCallback(type, responseCallback);

        HttpRequestManager.getInstance().request(activity, url, requestEntity, true, loginResponseCallback);
        onLoginRequestSent(type);
    }

    /**
     * Naver login: same request shape as Line against naver/sdk_login. No user id is passed in, so
     * both callbacks use an empty unique id for caching and cache lookup.
     */
    @Override
    @DebugTrace
    protected void requestServerForNaver(final Activity activity, String accessToken, boolean isAutoLogin, ResultCallback2<Map<String, String>> loginCallback)
    {
        LogHelper.d(TAG, "requestServerForNaver activity="+activity+" accessToken=***" +" isAutoLogin="+(isAutoLogin ? 1 : 0)+" callback=" +loginCallback);
        SdkInfo.getInstance().setLoginChannel("naver");
        String timeStamp = AppUtil.getTimeStamp();
        String gameCode = GameConfigHolder.getInstance().getSdkConfig().getStringData("GAMECODE");
        String gameId = GameConfigHolder.getInstance().getSdkConfig().getStringData("PRODUCTID");
        String secKey = GameConfigHolder.getInstance().getSdkConfig().getStringData("SECRETKEY");
        String url = GlobalServerConfig.getLoginBaseUrl() + "naver/sdk_login";
        String naverAccessToken = accessToken;
        String nSign = Md5Encrypt.md5(naverAccessToken + gameCode + timeStamp + secKey);

        Bundle bundle = new Bundle();
        bundle.putString("accessToken", naverAccessToken);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("gameCode", gameCode);
        bundle.putString("gameId", gameId);
        bundle.putString("sign", nSign);

        RequestEntity requestEntity = RequestEntity.obtain(bundle);
        UserType type = UserType.NAVER_TYPE;
        ResponseCallback responseCallback = new ResponseCallback<JSONObject>()
        {

            @Override
            public void callbackSuccess(JSONObject jsonObject)
            {
                String id = "";
                handleLoginSuccess(activity, UserType.NAVER_TYPE, id, jsonObject, loginCallback);
            }

            @Override
            public void callbackError(String errorMsg)
            {
                // 请求失败
                String id = "";
                handleCallbackNetError(activity, UserType.NAVER_TYPE, id, 10001, errorMsg, loginCallback);
            }
        };

        LoginResponseCallback loginResponseCallback = new LoginResponseCallback(type, responseCallback);

        HttpRequestManager.getInstance().request(activity, url, requestEntity, true, loginResponseCallback);
        onLoginRequestSent(type);
    }

    /**
     * Huawei login: forwards the player sign-in fields from the Huawei SDK plus the Huawei app id
     * taken from the manifest, signed together with the game config, to hw_login/sdk_login. The
     * player id serves as the cache key.
     */
    @Override
    @DebugTrace
    protected void requestServerForHuawei(final Activity activity, String ts, String playerId, String playerLevel, String playerSign, boolean isAutoLogin, ResultCallback2<Map<String, String>> loginCallback)
    {
        LogHelper.d(TAG, "requestServerForHuawei activity="+activity+" ts=" +ts +" playerId="+playerId+" playerLevel=" +playerLevel+" playerSign=***"+" isAutoLogin="+(isAutoLogin ? 1 : 0)+" callback=" +loginCallback);
        SdkInfo.getInstance().setLoginChannel("huawei");

        String timeStamp = AppUtil.getTimeStamp();
        String gameCode = GameConfigHolder.getInstance().getSdkConfig().getStringData("GAMECODE");
        String gameId = GameConfigHolder.getInstance().getSdkConfig().getStringData("PRODUCTID");
        String secKey = GameConfigHolder.getInstance().getSdkConfig().getStringData("SECRETKEY");
        String url = GlobalServerConfig.getLoginBaseUrl() + "hw_login/sdk_login";

        // The app id is the manifest value with its first six characters removed. If the value is
        // missing or shorter than six characters, the exception is logged and huaweiAppId stays
        // null; Java string concatenation then adds "null" to the sign.
        String huaweiAppId = null;
        {
            String key = "com.huawei.hms.client.appid";
            String originalText = GameConfigHolder.getInstance().getManifestConfig().getStringData(key);
            try
            {
                // 去掉配置值的前6个字符得到真正的 appId
                huaweiAppId = originalText.substring(6);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                LogHelper.e(TAG, "original text:" + originalText + " huaweiConfig.subString exception:" + e.getMessage());
            }
        }

        // Sign order: app id, ts, player id, player level, player sign, game code, timestamp,
        // secret key.
        String huaweiSign = Md5Encrypt.md5(huaweiAppId + ts + playerId +  playerLevel +  playerSign+ gameCode + timeStamp + secKey);

        Bundle bundle = new Bundle();
        bundle.putString("appId", huaweiAppId);
        bundle.putString("ts",ts);
        bundle.putString("playerId", playerId);
        bundle.putString("playerLevel", playerLevel);
        bundle.putString("playerSign", playerSign);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("gameCode", gameCode);
        bundle.putString("gameId", gameId);
        bundle.putString("sign", huaweiSign);

        RequestEntity requestEntity = RequestEntity.obtain(bundle);
        UserType type = UserType.HUAWEI_TYPE;
        ResponseCallback responseCallback = new ResponseCallback<JSONObject>()
        {

            @Override
            public void callbackSuccess(JSONObject jsonObject)
            {
                handleLoginSuccess(activity, UserType.HUAWEI_TYPE, playerId, jsonObject, loginCallback);
            }

            @Override
            public void callbackError(String errorMsg)
            {
                // 请求失败
                handleCallbackNetError(activity, UserType.HUAWEI_TYPE, playerId, 10001, errorMsg, loginCallback);
            }
        };

        LoginResponseCallback loginResponseCallback = new LoginResponseCallback(type, responseCallback);
        HttpRequestManager.getInstance().request(activity, url, requestEntity, true, loginResponseCallback);
    }

    /**
     * Transfer-code login: sends the code and password read from dataBundle, with the device's
     * login id, to migrate_code. Success goes to handleMigrateCodeLoginSuccess, and network errors
     * are reported without using the cache.
     */
    @DebugTrace
    protected void migrateCodeLogin(final Activity activity, DataBundle dataBundle,ResultCallback2<Map<String, String>> loginCallback){
        LogHelper.d(TAG, "migrateCodeLogin activity=" + activity + " bundle=" +dataBundle + " callback=" + loginCallback);

       final String code = dataBundle.getStringData(KEY_MIGRATE_CODE);
        final String pwd = dataBundle.getStringData(KEY_MIGRATE_CODE_PWD);

        SdkInfo.getInstance().setLoginChannel("migrate_code");
        String timeStamp = AppUtil.getTimeStamp();
        String game1Code = GameConfigHolder.getInstance().getSdkConfig().getStringData("GAMECODE");
        String game1Id = GameConfigHolder.getInstance().getSdkConfig().getStringData("PRODUCTID");
        String secretKey = GameConfigHolder.getInstance().getSdkConfig().getStringData("SECRETKEY");

        // Unlike directLogin, a missing login id is read from GlobalLoginDao's device id rather
        // than generated and saved here.
        String nickToken = GameConfigHolder.getInstance().getLoginId();
        if (JsonFormatter.isEmpty(nickToken))
        {
            nickToken = GlobalLoginDao.getInstance().getDeviceLoginId(activity);
        }
        // The sign covers the code, login id, game code, timestamp and secret key, in that order.
        String sign = Md5Encrypt.md5(code + nickToken + game1Code + timeStamp + secretKey);

        Bundle bundle = new Bundle();
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("code", code);
        bundle.putString("pw", pwd);
        bundle.putString("loginId", nickToken);
        bundle.putString("gameCode", game1Code);
        bundle.putString("gameId", game1Id);
        bundle.putString("sign", sign);

        String url = GlobalServerConfig.getLoginBaseUrl() + "migrate_code";

        RequestEntity requestEntity = RequestEntity.obtain(bundle);

        ResponseCallback responseCallback = new ResponseCallback<JSONObject>()
        {

            @Override
            public void callbackSuccess(JSONObject jsonObject)
            {
                handleMigrateCodeLoginSuccess(activity, jsonObject, loginCallback);
            }

            @Override
            public void callbackError(String errorMsg)
            {
                // 请求失败
                String id = "";
                handleCallbackNetError(activity, UserType.MIGRATE_CODE, id, 10001, errorMsg, loginCallback);
            }
        };
        LoginResponseCallback loginResponseCallback = new LoginResponseCallback(UserType.MIGRATE_CODE, responseCallback);
        HttpRequestManager.getInstance().request(activity, url, requestEntity, true, loginResponseCallback);
    }

    /**
     * Marks the account as signed in by migrate code only when the server returns result 1. It
     * then always hands the reply to the shared handler, so failures still go through
     * handleLoginFailed.
     */
    protected void handleMigrateCodeLoginSuccess(Activity activity, JSONObject result, ResultCallback2<Map<String, String>> loginCallback)
    {
        LogHelper.i(TAG, " handleMgCodeLoginCallbackSucc  result = " + JsonFormatter.toJsonString(result));
        if (result != null)
        {
            int success = result.optInt("result");
            if (success == 1)
            {
                GlobalLoginDao.getInstance().setMigrateCodeLogin(activity, true);
            }
        }

        handleLoginSuccess(activity, UserType.MIGRATE_CODE, "", result, loginCallback);

    }

    /**
     * Network-failure path shared by every login request. If the manifest flag
     * RiverSDK.OpenLoginCache is off (it defaults to on) or the type is MIGRATE_CODE, the error
     * goes straight to the caller. Otherwise a cached reply for this type and unique id is
     * replayed as a success.
     */
    @DebugTrace
    protected void handleCallbackNetError(Activity activity, UserType loginType, String uniqueId, int errCode, String errorMsg, ResultCallback2<Map<String, String>> loginCallback){
        LogHelper.d(TAG, "handleCallbackNetError activity="+activity+" type="+loginType+" uniqueId="+uniqueId+" errorCode=" + errCode +" errorMsg="+errorMsg+" callback="+loginCallback);
        if(!GameConfigHolder.getInstance().getManifestConfig().getBoolData("RiverSDK.OpenLoginCache", true)){
            LogHelper.d(TAG, "handleCallbackNetError use cache not open!!");
            loginCallback.onError(errCode, errorMsg);
            return;
        }

        if(loginType == UserType.MIGRATE_CODE){
            loginCallback.onError(errCode, errorMsg);
            return;
        }

        // 网络失败时尝试使用本地登录缓存
        LoginCache cache = LoginCacheHelper.getLoginCache(activity.getApplicationContext(), loginType, uniqueId);
        // The cached reply runs through handleCallbackSuccess with isFromCache true, using the
        // type stored in the cache. A cached reply whose result is not 1 would clear the cache and
        // report a failure. The cache use is reported after the caller has been called back.
        if(cache != null){
            LogHelper.d(TAG, "use cache:" + JsonFormatter.toJsonString(cache));
            handleCallbackSuccess(activity, cache.getLoginType(), uniqueId, cache.getLoginResult(), true, loginCallback);
            LoginCacheHelper.reportUseCache(loginType, errorMsg, cache);
        } else {
            loginCallback.onError(errCode, errorMsg);
        }
    }

    /**
     * Stores a successful reply for later offline replay, keyed by type and unique id, unless the
     * manifest flag turns caching off.
     */
    protected void saveLoginCache(Context context, UserType userType, String uniqueId, JSONObject result){
        if(!GameConfigHolder.getInstance().getManifestConfig().getBoolData("RiverSDK.OpenLoginCache", true)){
            LogHelper.d(TAG, "saveLoginCache use cache not open!!");
            return;
        }

        // Migrate-code successes are stored under ANYNOMOUS_TYPE, so they are cached under that
        // type and not under MIGRATE_CODE.
        if(userType == UserType.MIGRATE_CODE)
            userType = UserType.ANYNOMOUS_TYPE;

        LoginCache.Builder cacheBuilder = new LoginCache.Builder();
        LoginCache cache = cacheBuilder.setLoginType(userType)
                .setLoginUniqueId(uniqueId)
                .setLoginResult(result)
                .build();
        LoginCacheHelper.saveLoginCache(context, cache);
    }

    /**
     * Called when a reply has a result other than 1, so a rejected login leaves no entry for this
     * type that a later network failure could replay.
     */
    protected void removeLoginCache(Context context, UserType userType){
        LoginCacheHelper.removeLoginCache(context, userType);
    }

    // ===== [end]业务HTTP请求相关实现 =====

}
