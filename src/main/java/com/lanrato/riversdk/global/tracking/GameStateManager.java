/*
 * Sends tracking events through RiverDataMonitor: app_launch and app_reopen with their opening
 * link, login_success, in_game and role_report. The singleton shares two pieces of state.
 * recordInGame sets loginTime, which checkInGame consumes, and setRoleInfo sets roleInfo, which
 * trackRole reads. Only handleLaunchIntent gives RiverDataMonitor its context.
 */
package com.lanrato.riversdk.global.tracking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.lanrato.riversdk.common.utils.AppUtil;
import com.lanrato.riversdk.core.firebase.user.FirebaseUserManager;
import com.lanrato.riversdk.core.model.RoleInfo;
import com.lanrato.riversdk.core.model.SdkInfo;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.HashMap;
import java.util.Map;

/**
 * Follows the player through the game for tracking: how the app was opened, the login, the entry
 * into the game (the player is still in it shortly after the login) and the role played.
 */
public class GameStateManager {

    private static final GameStateManager instance = new GameStateManager();
    private RoleInfo roleInfo;
    /**
     * 0 means no entry is pending; elapsedRealtime counts from boot and is not moved by wall-clock
     * changes.
     */
    private long loginTime;

    private GameStateManager() {
    }

    public static GameStateManager getInstance() {
        return instance;
    }

    public void handleLaunchIntent(Context context, Intent intent) {
        RiverDataMonitor.getInstance().init(context);
        trackOpen("app_launch", intent);
    }

    public void handleNewIntent(Activity activity, Intent intent) {
        trackOpen("app_reopen", intent);
    }

    public void onLoginSuccess(Activity activity) {
        FirebaseUserManager.getInstance().setUserId(activity.getApplicationContext(), SdkInfo.getInstance().getUserId());
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", SdkInfo.getInstance().getUserId());
        RiverDataMonitor.getInstance().trackEvent("login_success", params);
    }

    public synchronized void recordInGame(Activity activity) {
        loginTime = SystemClock.elapsedRealtime();
    }

    /** Tracks the entry into the game once per login, when the game is still showing. */
    public void checkInGame(Activity activity) {
        // The stamp is read and reset under the lock, so only one of two calls for the same login
        // can track; the second sees 0.
        long since;
        synchronized (this) {
            since = loginTime;
            loginTime = 0;
        }
        // The stamp is already consumed here, so if the activity is gone, this login's entry is
        // never tracked.
        if (since == 0 || !AppUtil.isActivityAlive(activity)) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", SdkInfo.getInstance().getUserId());
        // Example: recorded at 120000 ms and checked at 123500 ms gives after_ms 3500.
        params.put("after_ms", SystemClock.elapsedRealtime() - since);
        RiverDataMonitor.getInstance().trackEvent("in_game", params);
    }

    public synchronized void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    public void trackRole(Activity activity) {
        RoleInfo role;
        synchronized (this) {
            // The role is copied under the lock, and the copy is used outside it.
            role = roleInfo;
        }
        if (role == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("server_id", role.getServerId());
        params.put("role_id", role.getRoleId());
        params.put("role_name", role.getRoleName());
        params.put("role_level", role.getRoleLevel());
        RiverDataMonitor.getInstance().trackEvent("role_report", params);
    }

    private static void trackOpen(String event, Intent intent) {
        Map<String, Object> params = new HashMap<>();
        // With no intent or no data URI the source is "launcher"; otherwise it is the full link
        // text.
        params.put("source", intent == null || intent.getData() == null ? "launcher" : intent.getData().toString());
        RiverDataMonitor.getInstance().trackEvent(event, params);
    }
}
