/*
 * Robolectric tests of login, logout, account switching, binding and migrate codes against the
 * harness's GameServer. Each test starts the game activity. Logins go either through SdkLogin from
 * lua, checked by login(), or through the SDK API, checked by apiLogin; both compare request
 * counts by path before and after, which proves the expected server endpoint was hit. Calls that
 * the account web page would make go through js(), which queues the page's JSON answers in
 * pageAnswers for pageResult to take in order. Some tests point the SDK at an unreachable server
 * through the riversdk.server system property and restore it afterwards.
 */
package com.lanrato.riversdk.global.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.api.SDKApiBase;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.jsbridge.JsCallbacks;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao;
import com.lanrato.riversdk.global.login.view.GoogleAuthrizedLoginBtn;
import com.lanrato.riversdk.global.webview.presenter.GlobalJSPresenter;
import com.mimetra.c6.c6sdk.C6SDKMainActivity;
import com.mimetra.c6.c6sdk.Harness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private GameServer server;
    private C6SDKMainActivity game;
    /**
     * Filled by the page callbacks of js() calls and emptied one answer at a time by pageResult,
     * oldest first.
     */
    private final List<JSONObject> pageAnswers = new ArrayList<>();

    @Before
    public void setUp() {
        server = Harness.server();
        game = Harness.start();
    }

    private long asked(String path) {
        // Counts every request so far; callers compare counts before and after, so earlier
        // requests do no harm.
        return server.requests().stream().filter(r -> r.endsWith(path)).count();
    }

    /** SdkLogin from lua; the request reached path and lua got a user id. */
    private String login(String loginType, String path) {
        long before = asked(path);
        Harness.lua("SdkLogin", "{\"loginType\":\"" + loginType + "\"}");
        JSONObject reply = Harness.await("SdkLogin");
        assertTrue(reply.toJSONString(), reply.getBooleanValue("ret"));
        // Exactly one more request to this path shows that the login type used its own endpoint.
        assertEquals(before + 1, asked(path));
        assertFalse(reply.getString("uid").isEmpty());
        return reply.getString("uid");
    }

    private JSONObject failedLogin() {
        Harness.lua("SdkLogin", "{\"loginType\":\"1\"}");
        JSONObject reply = Harness.await("SdkLogin");
        assertFalse(reply.getBooleanValue("ret"));
        return reply;
    }

    private static Activity page() {
        // A fresh plain activity hosts each page call.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A page's JS call (switchAccount or bindAccount) as the web view's bridge makes it; the answer to the page is kept. */
    private void js(String method, String params) {
        // Parses each answer meant for the page and queues it for pageResult.
        JsCallbacks.OnFinishedListener toPage = (name, json) -> pageAnswers.add(JSONObject.parseObject(json));
        // Any method other than switchAccount is sent as bindAccount.
        if ("switchAccount".equals(method)) {
            new GlobalJSPresenter().switchAccount(page(), params, toPage);
        } else {
            new GlobalJSPresenter().bindAccount(page(), params, toPage);
        }
    }

    private String pageResult() {
        // Polls up to 100 runs of 100 each; if no answer came by then, remove(0) throws and the
        // test fails.
        for (int i = 0; i < 100 && pageAnswers.isEmpty(); i++) {
            Harness.run(100);
        }
        return pageAnswers.remove(0).getString("result");
    }

    @Test
    public void eachLoginTypeReachesServerAndGivesLuaAUserId() {
        String guest = login("1", "/direct_login");
        String fb = login("2", "/facebook/sdk_login");
        String gp = login("3", "/google/sdk_login");
        String tw = login("4", "/twitter/sdk_login");
        // Four distinct ids: each login type made a user of its own.
        assertEquals(4, new HashSet<>(Arrays.asList(guest, fb, gp, tw)).size());
        // auto login logs in again the way of the last login: the same account, so the same user
        assertEquals(tw, login("0", "/twitter/sdk_login"));
    }

    /** One login through the SDK's API (the LOGIN slot answers the latest login only, so they go one by one). */
    private String apiLogin(BiConsumer<SDKApiBase, SDKCallback> login, String path) {
        long before = asked(path);
        Map<String, String> result = new HashMap<>();
        // The callback fills result; an empty map means no answer yet, which the loop waits for.
        login.accept(RiverSDKApi.getInstance().getSDKApi(), (code, data) -> {
            result.putAll(data);
            result.put("code", String.valueOf(code));
        });
        for (int i = 0; i < 100 && result.isEmpty(); i++) {
            Harness.run(100);
        }
        // Each of these logins answers code 1 and sends exactly one request to its path.
        assertEquals("1", result.get("code"));
        assertEquals(before + 1, asked(path));
        return result.get("userId");
    }

    @Test
    public void lineNaverAndHuaweiLoginsReachTheirServerLogins() {
        String line = apiLogin((api, cb) -> api.sqSDKLineLogin(game, cb), "/line/sdk_login");
        String naver = apiLogin((api, cb) -> api.sqSDKNaverLogin(game, cb), "/naver/sdk_login");
        String huawei = apiLogin((api, cb) -> api.sqSDKHuaweiLogin(game, cb), "/hw_login/sdk_login");
        assertEquals(3, new HashSet<>(Arrays.asList(line, naver, huawei)).size());
    }

    @Test
    public void logoutAndSwitchAccountAnswerThroughTheirCallbacks() {
        login("1", "/direct_login");
        // Stores float view info so the test can see that logout clears it.
        GlobalLoginDao.getInstance().setFloatViewFunInfo(game, new FunctionInfo());
        Harness.lua("Logout", null);
        assertTrue(Harness.await("Logout").getBooleanValue("ret"));
        assertNull(GlobalLoginDao.getInstance().getFloatViewFunInfo(game));

        // SwitchAccount opens the login view; its Google button logs in and answers SdkLogin
        Harness.lua("SwitchAccount", null);
        Harness.run(200);
        // SwitchAccount started SDKLoginActivity; building it from that intent runs the login view
        // in the test.
        SDKLoginActivity view = Robolectric.buildActivity(SDKLoginActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        // The buttons sit in the first child of a ScrollView at the content root; the loop clicks
        // each Google button it finds there.
        ScrollView scroll = (ScrollView) ((ViewGroup) view.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup buttons = (ViewGroup) scroll.getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (buttons.getChildAt(i) instanceof GoogleAuthrizedLoginBtn) {
                buttons.getChildAt(i).performClick();
            }
        }
        JSONObject reply = Harness.await("SdkLogin");
        assertTrue(reply.getBooleanValue("ret"));
        assertEquals("GOOGLE_TYPE", reply.getString("userType"));
        assertTrue(view.isFinishing());

        // switch and logout from the account page answer the game's switch-account listener
        js("switchAccount", "{\"callback\":\"cb\",\"type\":\"tw\"}");
        reply = Harness.await("ListenerSwitchAccount");
        assertTrue(reply.getBooleanValue("ret"));
        assertEquals(UserType.TWITTER_TYPE.toString(), reply.getString("loginType"));
        assertFalse(reply.getString("userId").isEmpty());
        assertEquals("1", pageResult());
        // Logging out from the page answers the same listener, this time without a userId.
        new GlobalJSPresenter().logout(page());
        reply = Harness.await("ListenerSwitchAccount");
        assertTrue(reply.getBooleanValue("ret"));
        assertNull(reply.get("userId"));

        // the game may log out with a context that is no activity
        login("3", "/google/sdk_login");
        Map<String, String> out = new HashMap<>();
        // Logout through the application context still answers code 1 after the run.
        RiverSDKApi.getInstance().getSDKApi().sqSDKLogout(game.getApplicationContext(), (code, data) -> out.put("code", String.valueOf(code)));
        Harness.run(300);
        assertEquals("1", out.get("code"));
    }

    @Test
    public void bindMakesThePlatformLogInToTheUserAndUnbindUndoesIt() {
        // Sent before the login; its reply arrives only after the page binds below.
        Harness.lua("BindAccount", null);
        String guest = login("1", "/direct_login");
        js("bindAccount", "{\"callback\":\"cb\",\"type\":\"gp\"}");
        assertTrue(Harness.await("BindAccount").getBooleanValue("ret"));
        assertEquals("1", pageResult());
        // Once Google is bound, a Google login returns the guest's user.
        assertEquals(guest, login("3", "/google/sdk_login"));
        js("bindAccount", "{\"callback\":\"cb\",\"type\":\"tw\"}");
        assertTrue(Harness.await("BindAccount").getBooleanValue("ret"));
        assertEquals("1", pageResult());

        Map<String, String> unbound = new HashMap<>();
        // Unbinds only Google: the reply's flags show Twitter still bound and Google and Facebook
        // not, and the next Google login makes a new user.
        RiverSDKApi.getInstance().getSDKApi().sqSDKUnbindPlatform(game, UserType.GOOGLE_TYPE, (code, data) -> {
            unbound.put("code", String.valueOf(code));
            unbound.putAll(data);
        });
        Harness.run(1000);
        assertEquals("1", unbound.get("code"));
        assertEquals("0", unbound.get("is_gp_bind"));
        assertEquals("1", unbound.get("is_tw_bind"));
        assertEquals("0", unbound.get("is_fb_bind"));
        assertNotEquals(guest, login("3", "/google/sdk_login"));
    }

    /** A platform token the server saw before: the SDK signs out of the platform and in again, to the same user. */
    @Test
    public void usedPlatformTokenSignsInWithThePlatformAgain() {
        String gp = login("3", "/google/sdk_login");
        // The ID token of the last Google login, which the server has already seen.
        String used = GoogleSignIn.getClient(game).silentSignIn().getResult().getIdToken();
        Map<String, String> result = new HashMap<>();
        ResultCallback2<Map<String, String>> keep = new ResultCallback2<Map<String, String>>() {
            public void onSuccess(int code, Map<String, String> data) { result.putAll(data); }
            public void onError(int code, String msg) { result.put("error", msg); }
            public void onFailure(int code, String msg) { result.put("error", msg); }
        };
        // result is cleared before each of the two rounds with the same used token; the asserts
        // check the second round's answer.
        for (int i = 0; i < 2; i++) {
            result.clear();
            LoginController.getInstance().getLoginManager(game).requestServerForGoogle(game, "", "", used, false, keep);
            for (int j = 0; j < 100 && result.isEmpty(); j++) {
                Harness.run(100);
            }
        }
        assertEquals(result.toString(), UserType.GOOGLE_TYPE.toString(), result.get("USER_TYPE"));
        assertEquals(gp, result.get("UID"));
    }

    @Test
    public void migrateCodeMovesTheDeviceToTheCodesUser() {
        login("1", "/direct_login");
        String other = login("3", "/google/sdk_login");
        @SuppressWarnings("unchecked")
        JSONObject user = ((Map<String, JSONObject>) server.state.get("login.users")).get(other);
        js("switchAccount", "{\"callback\":\"cb\",\"type\":\"mg\",\"extend\":\"" + user.getString("MIGRATE_CODE") + "\",\"pw\":\"bad\"}");
        // A wrong password answers 0 and switches nothing.
        assertEquals("0", pageResult());
        js("switchAccount", "{\"callback\":\"cb\",\"type\":\"mg\",\"extend\":\"" + user.getString("MIGRATE_CODE")
                + "\",\"pw\":\"" + user.getString("MIGRATE_PW") + "\"}");
        assertEquals(other, Harness.await("ListenerSwitchAccount").getString("userId"));
        // The device notes that its latest login came from a migrate code.
        assertTrue(GlobalLoginDao.getInstance().isFirstMigrateCodeLogin(game));
        System.setProperty("riversdk.server", "http://127.0.0.1:1/"); // the guest login's cache is the code's user
        Harness.lua("SdkLogin", "{\"loginType\":\"1\"}");
        assertEquals(other, Harness.await("SdkLogin").getString("uid"));
        Harness.server(); // points the SDK at the server again
        assertEquals(other, login("1", "/direct_login"));
    }

    @Test
    public void unreachableServerUsesTheCacheUntilTheServerRefuses() {
        String guest = login("1", "/direct_login");
        String base = System.getProperty("riversdk.server");
        try {
            // With the server unreachable, the guest login answers from the cache with the same
            // uid.
            System.setProperty("riversdk.server", "http://127.0.0.1:1/");
            Harness.lua("SdkLogin", "{\"loginType\":\"1\"}");
            assertEquals(guest, Harness.await("SdkLogin").getString("uid"));
            ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = cm.getActiveNetworkInfo();
            // The cache is also used with no active network at all; the saved network info is put
            // back afterwards.
            shadowOf(cm).setActiveNetworkInfo(null); // no network at all
            Harness.lua("SdkLogin", "{\"loginType\":\"1\"}");
            assertEquals(guest, Harness.await("SdkLogin").getString("uid"));
            shadowOf(cm).setActiveNetworkInfo(network);
            System.setProperty("riversdk.server", base);
            // A server that answers with a refusal fails the login, and its message reaches lua.
            server.state.put("login.maintenance", "closed for maintenance");
            assertTrue(failedLogin().getString("errMsg").contains("closed for maintenance"));
            server.state.remove("login.maintenance");
            // After the server's refusal, an unreachable server no longer falls back to the cache,
            // so this login fails too.
            System.setProperty("riversdk.server", "http://127.0.0.1:1/");
            failedLogin();
        } finally {
            // Always clears the maintenance switch and restores the address, so later tests reach
            // the harness server.
            server.state.remove("login.maintenance");
            System.setProperty("riversdk.server", base);
        }
    }
}
