/*
 * Bridges calls from the SDK's HTML pages to native login, account binding, sharing, payment,
 * popup and link handling. Most entry points parse their jsonParams string with org.json. They
 * read the JS callback name and other fields with optString/optInt, then hand the work to a
 * singleton controller or manager. Results go back to the page through
 * OnFinishedListener.onFinished(callbackName, json), usually as the snapshot built by
 * buildPlatBindInfo. Switch, logout and bind outcomes are also pushed to the game through the
 * callbacks held in SDKCallbackInstance. State shared between calls lives in those singletons and
 * SdkInfo, not in fields of this class.
 */
package com.lanrato.riversdk.global.webview.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.facebook.AccessToken;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.AppUtil;
import com.lanrato.riversdk.common.utils.GsonHelper;
import com.lanrato.riversdk.common.utils.JsonFormatter;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.jsbridge.JsCallbacks;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.firebase.user.FirebaseUserManager;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.SdkInfo;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.constants.CallLoginType;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.ShareManager;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.global.helper.LoginButtonFactory;
import com.lanrato.riversdk.global.floatview.FloatViewManager;
import com.lanrato.riversdk.global.login.AccountBindManager;
import com.lanrato.riversdk.global.login.LoginController;
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao;
import com.lanrato.riversdk.global.login.view.WelcomeDialog;
import com.lanrato.riversdk.global.model.BindInfo;
import com.lanrato.riversdk.global.model.GlobalModelManager;
import com.lanrato.riversdk.global.model.PlatBindInfo;
import com.lanrato.riversdk.global.model.UserInfo;
import com.lanrato.riversdk.global.popup.GlobalPopupManager;
import com.lanrato.riversdk.global.webview.model.JSParams;
import com.lanrato.riversdk.global.webview.helper.GlobalWebViewHelper;
import com.lanrato.riversdk.global.webview.helper.UrlCodec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import marker.annotation.shared.module.type.ModuleMarker;
import marker.annotation.shared.service.type.ServiceMarker;

/**
 * Overrides the JsCallbacks entry points that the page invokes; the private request and open
 * helpers and buildPlatBindInfo do the work shared between several entry points.
 */
@ModuleMarker
@ServiceMarker
public class GlobalJSPresenter extends JsCallbacks {
    public static final String TAG = "GlobalJSPresenter";
    /**
     * Field names the page sends in jsonParams or reads back in replies. They must match the H5
     * side exactly, because optString returns an empty string and optInt returns 0 for a missing
     * key, so a misspelled key fails quietly rather than throwing.
     */
    public static final String KEY_CALLBACK = "callback";
    public static final String KEY_TYPE = "type";
    public static final String KEY_CODE = "code";
    public static final String KEY_RESULT = "result";
    public static final String KEY_MSG = "msg";
    public static final String KEY_EXTEND = "extend";
    /**
     * Carries the migrate-code password for switchAccount, which is why that path masks it in its
     * logs.
     */
    public static final String KEY_PW = "pw";
    public static final String KEY_URL = "url";
    public static final String KEY_WAY = "way";
    public static final String KEY_GOOGLE_PAY = "googlePay";
    public static final String KEY_THIRD_TYPE = "thridType";
    public static final String KEY_CONTENT = "content";
    /**
     * loginDir and appendParams are int flags read by openLink; only the value 1 switches each one
     * on.
     */
    public static final String KEY_LOGIN_DIR = "loginDir";
    public static final String KEY_APPEND_PARAMS = "appendParams";
    /**
     * Read by hideWindowWithinDays, where 1 means checked and any other value, including a missing
     * key (0), means unchecked.
     */
    public static final String KEY_CHECKED = "checked";
    /**
     * In share this key supplies the text that is shared as the content.
     */
    public static final String KEY_TITLE = "title";

    /**
     * 初始化需要显示的平台
     * 将包含在 JS 请求中的回调方法名称传回给 JS
     * @param activity
     * @param jsonParams {callback:""}
     */
    @Override
    public void initPageInfo(Activity activity, final String jsonParams, final OnFinishedListener callback) {
        LogHelper.d(TAG, "initPageInfo activity=" + activity
                + " jsonParams=" + jsonParams
                + " callback=" + callback);

        JSONObject object;
        try {
            // A string that is not a JSON object throws here. The method then logs and returns
            // without calling onFinished, so the page receives no reply for that request.
            object = new JSONObject(jsonParams);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "initPageInfo Exception = " + e);
            return;
        }

        // A missing callback key gives an empty string, and onFinished is still called with that
        // empty name.
        final String callbackName = object.optString(KEY_CALLBACK);

        // The message is a localized string resource looked up by name. It is paired with result
        // code 1, the same code the success paths below send.
        String msg = ResourceUtils.getString(activity.getApplicationContext(), "g1_sdk_init_success");

        // The application context is used, so building the reply does not hold the activity.
        // Initialisation and later bind or switch results all share the one JSON shape built by
        // buildPlatBindInfo.
        final String jsParams = buildPlatBindInfo(activity.getApplicationContext(), 1, msg);
        LogHelper.d(TAG, "initPageInfo callback js params = " + jsParams);
        callback.onFinished(callbackName, jsParams);
    }


    /**
     * 将弹窗信息回传给 JS
     *
     * @param activity
     * @param jsonParams
     * @param callback
     */
    @Override
    public void initPopupInfo(Activity activity, final String jsonParams, final OnFinishedListener callback) {
        LogHelper.d(TAG, "initPopupInfo activity=" + activity
                + " jsonParams=" + jsonParams
                + " callback=" + callback);
        JSONObject object;
        try {
            object = new JSONObject(jsonParams);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "initPopupInfo Exception = " + e);
            return;
        }
        final String callbackName = object.optString(KEY_CALLBACK);
        // The popup manager supplies a ready JSON string, which is passed to the page unchanged
        // instead of being built here.
        String jsParams = GlobalPopupManager.getInstance().getPopupInfo();
        LogHelper.d(TAG, "initPopupInfo callback js params = " + jsParams);
        callback.onFinished(callbackName, jsParams);
    }

    /**
     * 分享请求
     *
     * @param activity
     * @param jsonParams {"type":"fb", "callback":"", "title":"", "url":""}
     * @param callback
     */
    @Override
    public void share(final Activity activity, final String jsonParams, final OnFinishedListener callback) {
        LogHelper.d(TAG, "share activity=" + activity
                + " jsonParams=" + jsonParams
                + " callback=" + callback);
        JSONObject object;
        try {
            // Parsing and the share request sit in one try, so a parse error, or an exception
            // thrown synchronously while starting the share, is only logged and the page gets no
            // reply.
            object = new JSONObject(jsonParams);
            final String callbackName = object.optString(KEY_CALLBACK);
            final String type = object.optString(KEY_TYPE);
            final String content = object.optString(KEY_TITLE);
            final String url = object.optString(KEY_URL);

            // The type code is mapped by SocialType, not by toUserType below. The share is tracked
            // twice: with "0" when it is requested, and with "1" only when the result code is 1.
            final SocialType socialType = SocialType.toSocialType(type);
            RiverDataMonitor.getInstance().trackShare(socialType, "0");

            ShareManager.getInstance().share(activity, socialType, content, url, null, new SDKCallback() {
                @Override
                public void onResult(int errorCode, Map<String, String> info) {
                    // If the share result has no msg, this is null. JSONObject.put with a null
                    // value removes the key, so the page then receives only result.
                    final String msg = info.get(KEY_MSG);
                    // This inner object shadows the parsed request. The reply is {result, msg}
                    // with result as a string, e.g. code 1 gives "1", and it is not the bind
                    // snapshot used elsewhere.
                    JSONObject object = new JSONObject();
                    try {
                        object.put(KEY_RESULT, String.valueOf(errorCode));
                        object.put(KEY_MSG, msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (errorCode == 1) {
                        // 分享完成以后的回调
                        RiverDataMonitor.getInstance().trackShare(socialType, "1");
                    }
                    callback.onFinished(callbackName, object.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "share Exception = " + e);
        }
    }

    /**
     * 切换账号
     *
     * @param activity
     * @param jsonParams {"callback":"", "type":"gp", "extend":"", "pw":""}
     * @param callback
     */
    @Override
    public void switchAccount(Activity activity, String jsonParams, final OnFinishedListener callback) {
        // 参数中包含密码，不输出原文
        LogHelper.d(TAG, "switchAccount activity=" + activity
                + " jsonParams=" + (jsonParams == null ? null : "***")
                + " callback=" + callback);
        JSONObject object;
        try {
            object = new JSONObject(jsonParams);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "reward Exception = " + e);
            return;
        }

        // All four values default to empty strings when absent. extend and pw reach the login
        // controller as MIGRATE_CODE and MIGRATE_CODE_PWD in requestSwitchAccount.
        final String callbackName = object.optString(KEY_CALLBACK);
        final String pwd = object.optString(KEY_PW);
        final String type = object.optString(KEY_TYPE);
        final String extend = object.optString(KEY_EXTEND);

        requestSwitchAccount(activity, type, extend, pwd, callbackName, callback);
    }

    /**
     * 账号绑定
     *
     * @param activity
     * @param jsonParams {"callback":"", "type":"fb"}
     * @param callback
     */
    @Override
    public void bindAccount(Activity activity, String jsonParams, final OnFinishedListener callback) {
        LogHelper.d(TAG, "bindAccount activity=" + activity
                + " jsonParams=" + jsonParams
                + " callback=" + callback);
        JSONObject object;
        try {
            object = new JSONObject(jsonParams);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "bindAccount Exception = " + e);
            return;
        }

        // type is one of the H5 codes mapped in toUserType. An unknown code becomes
        // UserType.NULL_TYPE and is still passed on to the bind manager.
        final String callbackName = object.optString(KEY_CALLBACK);
        final String type = object.optString(KEY_TYPE);

        requestBindAccount(activity, type, callbackName, callback);
    }

    /**
     * 隐藏页面内容并显示欢迎弹窗，结束后关闭页面
     *
     * @param activity
     */
    private void showWelcomeDialog(final Activity activity) {
        LogHelper.d(TAG, "showWelcomDialog activity=" + activity);

        // Guards the window access below; with no activity neither the content is hidden nor the
        // dialog shown.
        if (activity == null) {
            return;
        }

        // Hiding the content view blanks the page behind the welcome dialog, so the web page is
        // not visible again before the activity finishes.
        activity.getWindow().getDecorView()
                .findViewById(android.R.id.content).setVisibility(View.GONE);
        // The activity finishes only from the dialog's finish listener, so it stays alive as the
        // dialog's host until the dialog reports that it is done.
        LoginController.getInstance().showWelcomeDialog(activity, new WelcomeDialog.FinishListener() {
            @Override
            public void onFinished() {
                activity.finish();
            }
        });
    }

    /**
     * 请求绑定账号
     *
     * @param bindType
     * @param callbackMethod
     * @param callback
     */
    private void requestBindAccount(final Activity activity,
                                    final String bindType,
                                    final String callbackMethod,
                                    final OnFinishedListener callback) {
        LogHelper.d(TAG, "requestBindAccount activity=" + activity
                + " bindType=" + bindType
                + " callbackMethod=" + callbackMethod
                + " callback=" + callback);

        // userType is computed once for tracking and for the game callback. bind() gets its own
        // toUserType result, which is the same value because the mapping depends only on the
        // string.
        final UserType userType = toUserType(bindType);

        // 统计— callBind => fb、gp ……
        RiverDataMonitor.getInstance().trackCallBind(CallLoginType.get(userType));

        // The application context is captured before the asynchronous bind, and the reply builders
        // in the callbacks use it rather than the activity.
        final Context appContext = activity.getApplicationContext();
        AccountBindManager.getInstance().bind(activity, toUserType(bindType), new ResultCallback2<Map<String, String>>() {
            @Override
            public void onError(int errorCode, String msg) {
                // onError and onFailure reply identically: the manager's code and message wrapped
                // in the full bind snapshot.
                String jsParams = buildPlatBindInfo(appContext, errorCode, msg);
                callback.onFinished(callbackMethod, jsParams);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                String jsParams = buildPlatBindInfo(appContext, errorCode, msg);
                callback.onFinished(callbackMethod, jsParams);
            }

            @Override
            public void onSuccess(int errorCode, Map<String, String> info) {
                // On success the code sent to the page is forced to 1, whatever errorCode the
                // manager gave. The game is notified only after the page has been answered.
                String msg = info.get(KEY_MSG);
                String jsParams = buildPlatBindInfo(appContext, 1, msg);
                LogHelper.e(TAG, "bindPlat jsParams = " + jsParams);
                callback.onFinished(callbackMethod, jsParams);

                // 回传账号绑定信息给游戏
                callbackAccountBindInfo2Game(userType, msg);
            }
        });
    }

    @Override
    public void logout(final Activity activity) {
        LogHelper.d(TAG, "logout activity=" + activity);

        // The game's SWITCH callback is fetched before logout starts and used in onSuccess. A
        // logout is therefore reported to the game through the switch callback.
        final ResultCallback switchCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.SWITCH);

        // 登出
        LoginController.getInstance().logout(activity, SdkInfo.getInstance().getUserType(), new ResultCallback2<Map<String, String>>() {
            @Override
            public void onError(int errorCode, String msg) {
                // On error or failure the event is only logged; neither the page nor the game
                // receives a reply.
                LogHelper.e(TAG, "changeAccount error! msg=" + msg);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                LogHelper.e(TAG, "changeAccount fail! msg=" + msg);
            }

            @Override
            public void onSuccess(int errorCode, Map<String, String> info) {
                // Success clears the floating view, its saved function info and the Firebase user
                // id, the same cleanup as a successful account switch.
                LogHelper.i(TAG, "changeAccount success!");

                // 清除 FloatView 处理
                FloatViewManager.getInstance().dismiss();
                // 清除保存的信息
                GlobalLoginDao.getInstance().setFloatViewFunInfo(activity.getApplicationContext(), null);
                // 清除 FireBase 设置信息
                FirebaseUserManager.getInstance().setUserId(activity.getApplicationContext(), "");

                // The page finishes before the game is notified. When no SWITCH callback is
                // registered, the game hears nothing about the logout.
                activity.finish();

                if (switchCallback != null) {
                    // isLogout "1" is added to the controller's result map so the game can tell
                    // this logout apart from a real switch delivered through the same callback.
                    info.put("isLogout", "1");
                    switchCallback.onResult(errorCode, info);
                }
            }
        });
    }

    /**
     * 请求切换账号
     *
     * @param type
     * @param pwd
     * @param callbackMethod
     * @param callback
     */
    private void requestSwitchAccount(final Activity activity,
                                      final String type,
                                      String extend,
                                      String pwd,
                                      final String callbackMethod,
                                      final OnFinishedListener callback) {
        // The password appears in the log only when it is null or empty; any other value is
        // printed as ***.
        LogHelper.d(TAG, "requestSwitchAccount activity=" + activity
                + " type=" + type
                + " extend=" + extend
                + " pwd=" + (pwd == null || pwd.isEmpty() ? pwd : "***")
                + " callbackMethod=" + callbackMethod
                + " callback=" + callback);

        final UserType userType = toUserType(type);

        // The same tracking label is used later for the login callback event in
        // switchAccountCallback2Game.
        String loginType = CallLoginType.get(userType);
        // 数据统计— callLogin => fb、gp ……
        RiverDataMonitor.getInstance().trackCallLogin(loginType);

        // loginBehavior is 1 unless this is a Facebook switch and the Facebook SDK holds a current
        // access token, in which case it is 2. The value travels to the controller as
        // FB_LOGINBEHAVIOR.
        int loginBehavior = 1; // FB 默认登陆策略
        if (UserType.FACEBOOK_TYPE == userType && AccessToken.getCurrentAccessToken() != null) {
            loginBehavior = 2;
        }

        // These bundle keys are the contract with LoginController.switchAccount. USERTYPE carries
        // the enum's toString() form. The migrate code and password are set for every type, as
        // empty strings when the page omitted them.
        DataBundle bundle = new DataBundle();
        bundle.putStringData("USERTYPE", userType.toString());
        bundle.putIntData("FB_LOGINBEHAVIOR", loginBehavior);
        bundle.putStringData("MIGRATE_CODE", extend);
        bundle.putStringData("MIGRATE_CODE_PWD", pwd);

        LoginController.getInstance().switchAccount(activity, bundle, new ResultCallback2<Map<String, String>>() {
            @Override
            public void onError(int errorCode, String msg) {
                String jsParams = buildPlatBindInfo(activity, errorCode, msg);
                callback.onFinished(callbackMethod, jsParams);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // A failure message may be a JSON object. If its NEED_POPUP is 1, a dialog is
                // shown from its msg, POPUP_BTN_TEXT and POPUP_BTN_URL, and the page gets only
                // that msg. Otherwise, or if the message is not JSON, the raw message goes back
                // unchanged. For example, {"NEED_POPUP":1,"msg":"x"} shows a dialog and replies
                // with "x".
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    int neetPopup = jsonObject.optInt("NEED_POPUP");
                    String showMsg = jsonObject.optString(KEY_MSG);
                    if (neetPopup == 1) {
                        String popupBtnUrl = jsonObject.optString("POPUP_BTN_URL");
                        String popupBtnText = jsonObject.optString("POPUP_BTN_TEXT");
                        LoginController.showPopupDialog(activity, showMsg, popupBtnText, popupBtnUrl);
                        String jsParams = buildPlatBindInfo(activity, errorCode, showMsg);
                        callback.onFinished(callbackMethod, jsParams);
                    } else {
                        String jsParams = buildPlatBindInfo(activity, errorCode, msg);
                        callback.onFinished(callbackMethod, jsParams);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    String jsParams = buildPlatBindInfo(activity, errorCode, msg);
                    callback.onFinished(callbackMethod, jsParams);
                }

            }

            @Override
            public void onSuccess(int errorCode, Map<String, String> info) {
                String msg = info.get(KEY_MSG);
                // The page gets code 1 with the controller's msg before any cleanup. The game
                // later receives the localized switch-success string instead of that msg.
                String jsParams = buildPlatBindInfo(activity, 1, msg);
                callback.onFinished(callbackMethod, jsParams);
                // 清除 FloatView 处理
                FloatViewManager.getInstance().dismiss();
                // 清除保存的信息
                GlobalLoginDao.getInstance().setFloatViewFunInfo(activity.getApplicationContext(), null);
                // 清除 FireBase 设置信息
                FirebaseUserManager.getInstance().setUserId(activity.getApplicationContext(), "");

                // 切换账号成功
                msg = ResourceUtils.getString(activity, "g1_sdk_switch_account_success");
                // 返回给游戏
                switchAccountCallback2Game(activity, userType, 1, msg, info);
            }
        });

    }

    /**
     * 第三方充值
     *
     * @param activity
     * @param purchaseInfo
     */
    private void openThridRecharge(final Activity activity, PurchaseInfo purchaseInfo) {
        LogHelper.d(TAG, "openThridRecharge activity=" + activity
                + " purchaseInfo=" + purchaseInfo);

        // Tracked as a "third_part" purchase. The PurchaseInfo, which must be Serializable for
        // putSerializable, travels under purchase_info in the extras of the RECHARGE web view.
        RiverDataMonitor.getInstance().trackConcretePurchase(purchaseInfo, "third_part");
        Bundle activityBundle = new Bundle();
        activityBundle.putSerializable("purchase_info", purchaseInfo);
        GlobalWebViewHelper.openWebView(activity, WebViewUtil.WebType.RECHARGE, activityBundle);
    }


    @Override
    public void hideWindowWithinDays(Activity activity, String jsonParams) {
        LogHelper.d(TAG, "hideWindowWithinDays activity=" + activity
                + " jsonParams=" + jsonParams);
        JSONObject object = null;
        try {
            object = new JSONObject(jsonParams);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "hideWindowWithinDays Exception = " + e);
            return;
        }
        // Missing ints default to 0, so an absent days is passed as 0. popupIds and popupEvent are
        // forwarded as raw strings for the popup manager to interpret. No reply goes back to the
        // page.
        int checked = object.optInt(KEY_CHECKED);
        int days = object.optInt("days");
        String popupIds = object.optString("popupIds");
        String popupEvent = object.optString("popupEvent");
        GlobalPopupManager.getInstance().hideWithinDays(activity, (checked == 1), days, popupIds, popupEvent);
    }

    /**
     * 切换账号的回调
     * @param errorCode
     * @param errorMsg
     * @param loginParams
     */
    public void switchAccountCallback2Game(final Activity activity,
                                           final UserType userType,
                                           int errorCode,
                                           String errorMsg,
                                           Map<String, String> loginParams) {
        LogHelper.d(TAG, "switchAccountCallback2Game activity=" + activity
                + " userType=" + userType
                + " code=" + errorCode
                + " errorMsg=" + errorMsg
                + " loginParams=" + loginParams);

        // Nothing is tracked or dispatched unless the game has registered a SWITCH callback.
        ResultCallback callback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.SWITCH);
        if (callback != null) {
            RiverDataMonitor.getInstance().trackLoginCallback(CallLoginType.get(userType));
            // Code 1 forwards the controller's login map through dispatchResult and then shows the
            // welcome dialog, which finishes the page. Any other code sends only errorMsg with
            // result 0, so for example code -1 reaches the game as 0.
            if (errorCode == 1) {
                LoginController.getInstance().dispatchResult(loginParams, callback);
                showWelcomeDialog(activity);
            } else {
                Map<String, String> info = new HashMap<String, String>();
                info.put(KEY_MSG, errorMsg);
                callback.onResult(0, info);
            }
        }
    }

    /**
     * 组装第三方账号绑定信息、用户信息、支持的绑定类型和登录标记，
     * 以 JSON 返回给调用 js 的 html 页面
     * @param context
     * @param code
     * @param msg
     * @return
     */
    private String buildPlatBindInfo(Context context, int code, String msg) {
        LogHelper.d(TAG, "buildPlatBindInfo context=" + context
                + " result=" + code
                + " msg=" + msg);

        // Always seven entries in this fixed order: gp, fb, tw, gc, ln, nv, hw. gc always has an
        // empty name and id; each other entry takes its name and user id from GlobalModelManager
        // at call time.
        List<PlatBindInfo> bindInfoList = new ArrayList<PlatBindInfo>();
        bindInfoList.add(new PlatBindInfo("gp", GlobalModelManager.getInstance().getGoogleName(), GlobalModelManager.getInstance().getGoogleUserId()));
        bindInfoList.add(new PlatBindInfo("fb", GlobalModelManager.getInstance().getFacebookName(), GlobalModelManager.getInstance().getFacebookUserId()));
        bindInfoList.add(new PlatBindInfo("tw", GlobalModelManager.getInstance().getTwitterName(), GlobalModelManager.getInstance().getTwitterUserId()));
        bindInfoList.add(new PlatBindInfo("gc", "", ""));
        bindInfoList.add(new PlatBindInfo("ln", GlobalModelManager.getInstance().getLineName(), GlobalModelManager.getInstance().getLineUserId()));
        bindInfoList.add(new PlatBindInfo("nv", GlobalModelManager.getInstance().getNaverName(), GlobalModelManager.getInstance().getNaverUserId()));
        bindInfoList.add(new PlatBindInfo("hw", GlobalModelManager.getInstance().getHuaweiName(), GlobalModelManager.getInstance().getHuaweiUserId()));

        // User fields come from the current SdkInfo session (member id, login type name, uid and
        // migrate code); the first and third constructor arguments are left blank.
        UserInfo userInfo = new UserInfo("", SdkInfo.getInstance().getMemberId(), "", SdkInfo.getInstance().getLoginTypeName(), SdkInfo.getInstance().getUid(), SdkInfo.getInstance().getMigrateCode());
        BindInfo bindInfo = new BindInfo();
        bindInfo.setBind_info(bindInfoList);
        bindInfo.setUserInfo(userInfo);
        // bind_support lists the third-party login types available in this context, and loginPath
        // comes from UrlCodec, so both reflect state at the moment of the call.
        bindInfo.setBind_support(LoginButtonFactory.getThirdLoginTypes(context));
        bindInfo.setLoginPath(UrlCodec.getLoginPath());

        JSParams jsParams = new JSParams();
        jsParams.setData(bindInfo);
        jsParams.setMsg(msg);
        // The code is serialized as a string, e.g. 1 becomes "1". Gson then writes the whole
        // JSParams tree, including the nested bind data, as the reply.
        jsParams.setResult(String.valueOf(code));

        return GsonHelper.getGson().toJson(jsParams);
    }

    /**
     * 跟 H5 页面的定义一致
     * @param type
     * @return
     */
    private UserType toUserType(String type) {
        LogHelper.d(TAG, "toUserType type=" + type);

        // Codes match case-sensitively; anything else, including null, "FB" or "gc", falls through
        // to NULL_TYPE. "mg" maps to MIGRATE_CODE, used by the switch-account path.
        UserType rt = UserType.NULL_TYPE;
        if ("fb".equals(type)) {
            rt = UserType.FACEBOOK_TYPE;
        } else if ("tw".equals(type)) {
            rt = UserType.TWITTER_TYPE;
        } else if ("gp".equals(type)) {
            rt = UserType.GOOGLE_TYPE;
        } else if ("mg".equals(type)) {
            rt = UserType.MIGRATE_CODE;
        } else if ("ln".equals(type)) {
            rt = UserType.LINE_TYPE;
        } else if ("nv".equals(type)) {
            rt = UserType.NAVER_TYPE;
        } else if ("hw".equals(type)) {
            rt = UserType.HUAWEI_TYPE;
        }
        return rt;
    }

    /**
     * 打开网页，使用系统浏览器或内置 WebView
     * @param activity
     * @param jsonParams {"url":"", "loginDir": 1, "appendParams": 1}
     */
    @Override
    public void openLink(final Activity activity,
                         final String jsonParams,
                         final boolean useBrowser) {
        LogHelper.d(TAG, "openLink activity=" + activity
                + " jsonParams=" + jsonParams
                + " useBrowser=" + (useBrowser ? 1 : 0));

        JSONObject object;
        try {
            object = new JSONObject(jsonParams);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "openBrowser Exception = " + e);
            return;
        }

        String url = object.optString(KEY_URL);
        // appendParams is applied before loginDir, so when both are 1 the direct-login addition
        // goes onto the already extended URL. Any other value, or a missing key, leaves the URL as
        // it is.
        int append = object.optInt(KEY_APPEND_PARAMS, 0);
        if (append == 1) {
            url = UrlCodec.appendCommonParams(url);
        }
        int directLogin = object.optInt(KEY_LOGIN_DIR, 0);
        if (directLogin == 1) {
            url = UrlCodec.appendDirectLogin(url);
        }

        // useBrowser comes from the caller, not from jsonParams. true hands the URL to the system
        // browser and false to the in-app web view helper.
        if (useBrowser) {
            WebViewUtil.openBrowser(activity, url);
        } else {
            GlobalWebViewHelper.openUrl(activity, url);
        }
    }

    /**
     * 打开充值
     * @param activity
     * @param jsonParams {way: "googlePay"}
     * @param purchaseInfo
     */
    @Override
    public void openRecharge(Activity activity, String jsonParams, PurchaseInfo purchaseInfo) {
        LogHelper.d(TAG, "openRecharge activity=" + activity
                + " jsonParams=" + jsonParams
                + " purchaseInfo=" + purchaseInfo);

        JSONObject object;
        try {
            object = new JSONObject(jsonParams);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "openRecharge Exception = " + e);
            return;
        }

        // Only the exact string "googlePay" selects the store flow. Any other value, including a
        // missing way, opens the third-party recharge page.
        String payWay = object.optString(KEY_WAY);

        if (KEY_GOOGLE_PAY.equals(payWay)) {
            // 使用 Google 进行充值
            openStoreRecharge(activity, purchaseInfo);
        } else {
            // 使用第三方支付渠道
            openThridRecharge(activity, purchaseInfo);
        }
    }

    /**
     * 使用 google 支付进行充值
     *
     * @param purchaseInfo
     */
    private void openStoreRecharge(final Activity activity, PurchaseInfo purchaseInfo) {
        LogHelper.d(TAG, "openStoreRecharge activity=" + activity
                + " purchaseInfo=" + purchaseInfo);

        // The purchase is tagged with channel source "thirdPage" before it is handed to the
        // inherited purchaseBusiness. When that field is null, no purchase starts, but the page
        // still closes.
        RiverDataMonitor.getInstance().trackConcretePurchase(purchaseInfo, "google");
        purchaseInfo.setChannelSource("thirdPage");
        if (purchaseBusiness != null) {
            // The purchase is started before the page is finished, so startPurchase receives an
            // activity that is still running.
            purchaseBusiness.startPurchase(activity, purchaseInfo);
        }

        if (activity instanceof WebViewActivity) {
            ((WebViewActivity) activity).releaseCallback();
        }

        // 关闭页面
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * 复制到剪贴板
     *
     * @param activity
     * @param jsonParams {"content":"xxx"}
     */
    @Override
    public void copyText(Activity activity, String jsonParams) {
        LogHelper.d(TAG, "copyText activity=" + activity
                + " jsonParams=" + jsonParams);

        JSONObject object;
        try {
            object = new JSONObject(jsonParams);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "copyText Exception = " + e);
            return;
        }

        // Empty or missing content is ignored with no toast. Otherwise the text is copied through
        // the application context and a localized success toast is shown on the activity.
        String content = object.optString(KEY_CONTENT);
        if (JsonFormatter.isNotEmpty(content)) {
            AppUtil.copyToClipboard(activity.getApplicationContext(), content);
            ToastUtil.toastByResName(activity, "g1_sdk_copy_success");
        }
    }

    /**
     * 回调给游戏绑定平台信息
     * @param userType
     * @param msg
     */
    private void callbackAccountBindInfo2Game(final UserType userType, String msg) {
        LogHelper.d(TAG, "callbackAccountBindInfo2Game userType=" + userType
                + " msg=" + msg);

        // 游戏设置了绑定信息回调，才传信息给游戏
        if (SDKCallbackInstance.getInstance().hasCallback(SDKCallbackInstance.SDKCallbackType.ACCOUNT_BINDINFO)) {
            ResultCallback callback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.ACCOUNT_BINDINFO);
            // The payload reports the current session from SdkInfo (user type, uid, game token and
            // timestamp) plus the bind message. The userType argument is used only for tracking.
            Map<String, String> info = new HashMap<String, String>(8);
            info.put("USER_TYPE", SdkInfo.getInstance().getUserType().toString());
            info.put("msg", msg);
            info.put("UID", SdkInfo.getInstance().getUid());
            info.put("GAME_TOKEN", SdkInfo.getInstance().getGameToken());
            info.put("TIMESTAMP", SdkInfo.getInstance().getTimestamp());

            RiverDataMonitor.getInstance().trackBindCallback(CallLoginType.get(userType));

            // Delivered through the same dispatchResult path that switch results use, so the game
            // receives it in that form.
            LoginController.getInstance().dispatchResult(info, callback);
        }
    }

    /**
     * 回传处理结果给 JS
     * @param jsonParams {callback:""}
     * @param callback
     */
    @Override
    public void hideNavContainerBack(String jsonParams, OnFinishedListener callback) {
        LogHelper.d(TAG, "hideNavContainerBack jsonParams=" + jsonParams
                + " callback=" + callback);
        LogHelper.e(TAG, "hideNavContainerBack jsonParams:" + jsonParams);
        JSONObject object;
        try {
            object = new JSONObject(jsonParams);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "hideNavContainerBack Exception = " + e);
            return;
        }

        // The reply only acknowledges the call: result "1", an empty msg and no data. Nothing else
        // in this method acts on the request.
        final String callbackName = object.optString(KEY_CALLBACK);

        JSParams jsParams = new JSParams();
        jsParams.setMsg("");
        jsParams.setResult("1");
        String sJSParams = GsonHelper.getGson().toJson(jsParams);

        LogHelper.d(TAG, "hideNavContainerBack callback js params = " + sJSParams);
        callback.onFinished(callbackName, sJSParams);
    }
}
