package com.lanrato.riversdk.global.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.JsonFormatter;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.ad.AttributionManager;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.login.manager.BaseLoginManager;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.GameConfigHolder;
import com.lanrato.riversdk.core.model.SdkInfo;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao;
import com.lanrato.riversdk.global.login.view.WelcomeDialog;
import com.lanrato.riversdk.global.model.GlobalModelManager;
import com.lanrato.riversdk.global.helper.AdapterProvider;

import java.util.HashMap;
import java.util.Map;

/** Runs the logins, logouts and account switches of the SDK through the login manager and hands results to the game. */
public class LoginController {
    private static final String TAG = "LoginController";
    private static final LoginController INSTANCE = new LoginController();
    private static final String[] BIND_PLATFORMS = {"gp", "fb", "tw", "line", "naver"};

    private GlobalBaseLoginManager loginManager;

    public static LoginController getInstance() {
        return INSTANCE;
    }

    public synchronized GlobalBaseLoginManager getLoginManager(Context context) {
        if (loginManager == null) {
            loginManager = new GlobalBaseLoginManager();
        }
        return loginManager;
    }

    /** Logs in again the way the user last did (a platform's login), else as guest on this device. */
    public void autoLogin(Activity activity, ResultCallback2<Map<String, String>> loginCallback) {
        UserType lastType = GlobalLoginDao.getInstance().getUserType(activity);
        login(activity, BaseLoginManager.supportReLogin(lastType) ? lastType : UserType.ANYNOMOUS_TYPE, null, loginCallback);
    }

    public void login(Activity activity, UserType type, DataBundle dataBundle, ResultCallback2<Map<String, String>> loginCallback) {
        LogHelper.d(TAG, "login type=" + type.name());
        getLoginManager(activity).doLoginAction(activity, type, dataBundle, loginCallback);
    }

    /** Logs in with the type the bundle names (USERTYPE) and its data (migrate code, ...). */
    public void switchAccount(Activity activity, DataBundle dataBundle, ResultCallback2<Map<String, String>> loginCallback) {
        login(activity, UserType.toUserType(dataBundle.getStringData(GlobalBaseLoginManager.KEY_USER_TYPE)), dataBundle, loginCallback);
    }

    public void logout(Context context, UserType type, ResultCallback2<Map<String, String>> logoutCallback) {
        getLoginManager(context).logout(context, type, logoutCallback);
    }

    public void showLoginView(Activity activity) {
        activity.startActivity(new Intent(activity, SDKLoginActivity.class));
    }

    public void onLoginFinished(Activity activity) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("userType", String.valueOf(SdkInfo.getInstance().getUserType()));
        RiverDataMonitor.getInstance().trackEvent("login_success", data);
    }

    /** Hands the game a login result (USER_TYPE, UID, GAME_TOKEN, TIMESTAMP, msg, REMARK as the server gave) with the device, game and bind data it reads. */
    public void dispatchResult(Map<String, String> info, ResultCallback callback) {
        Map<String, String> result = new HashMap<>();
        result.put("userType", info.get("USER_TYPE"));
        result.put("userId", info.get("UID"));
        result.put("sign", info.get("GAME_TOKEN"));
        result.put("timeStamp", info.get("TIMESTAMP"));
        result.put("msg", info.get("msg"));
        result.put("remark", info.get("REMARK"));
        result.put("device", GameConfigHolder.getInstance().getDevice());
        result.put("gameCode", GameConfigHolder.getInstance().getSdkConfig().getStringData("GAMECODE"));
        result.put("channelId", GameConfigHolder.getInstance().getManifestConfig().getStringData("RiverSDK.PublishPlatform"));
        result.put("uniqueId", GameConfigHolder.getInstance().getLoginId());
        result.put("afid", AttributionManager.getInstance().getAfid());
        for (String platform : BIND_PLATFORMS) {
            result.put("is_" + platform + "_bind", GlobalModelManager.getInstance().get("is_" + platform + "_bind"));
            result.put(platform + "_name", GlobalModelManager.getInstance().get(platform + "_name"));
        }
        callback.onResult(1, result);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        getLoginManager(activity).onActivityResult(activity, requestCode, resultCode, data);
    }

    /** Drops the login manager, whose platform callbacks hold the activity. */
    public synchronized void onDestroy(Activity activity) {
        loginManager = null;
    }

    /** The server refused the saved account and password: the password is forgotten. */
    public void onSpecialLoginError(Activity activity) {
        GlobalLoginDao.getInstance().setPassword(activity, "");
    }

    public void showWelcomeDialog(Activity activity, WelcomeDialog.FinishListener listener) {
        String name = GlobalModelManager.getInstance().get("display_name");
        if (JsonFormatter.isEmpty(name)) {
            name = SdkInfo.getInstance().getMemberId();
        }
        new WelcomeDialog(activity, String.format(ResourceUtils.getString(activity, "g1_sdk_welcome"), name), listener).show();
    }

    /** The server's popup: its message, a button opening its link, and a close button (the UI adapter's dialog). */
    public static void showPopupDialog(Activity activity, String msg, String btnText, String btnUrl) {
        AdapterProvider.getUiAdapter().showDialog(activity, msg, btnText, btnUrl);
    }
}
