package com.mimetra.c6.c6sdk;

import static com.mimetra.c6.c6sdk.Harness.until;
import static org.junit.Assert.*;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.lanrato.riversdk.core.callback.ResponseCallback;
import com.lanrato.riversdk.core.model.GameConfigHolder;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.HttpRequestManager;
import com.lanrato.riversdk.core.review.GameReviewManager;
import com.lanrato.riversdk.core.scheduler.NamedTask;
import com.lanrato.riversdk.core.scheduler.TaskScheduler;
import com.lanrato.riversdk.global.config.GlobalServerConfig;
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao;
import com.lanrato.riversdk.global.popup.GlobalPopupManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import gameserver.GameServer;

/** SDK init and the role's entry through the union requests, and the rules of requests and tasks. */
@RunWith(RobolectricTestRunner.class)
public class NetInitTest {

    @After
    public void tearDown() {
        Harness.server().state.remove("init.RULE_STYLE");
    }

    @Test
    public void initAndRoleEntryFeedTheServices() {
        GameServer server = Harness.server();
        // This 3 is the value the SDK must hand to GlobalLoginDao, checked below as the privacy
        // rule.
        server.state.put("init.RULE_STYLE", 3);
        // The request log keeps growing across tests, so only entries past this count belong to
        // this test's start-up.
        int before = server.requests().size();
        C6SDKMainActivity a = Harness.start();
        // Harness.start sends no command itself, so this SdkInit reply comes from the activity's
        // own start-up.
        JSONObject init = Harness.await("SdkInit");
        assertTrue(init.toJSONString(), init.getBooleanValue("ret"));
        GameConfigHolder config = GameConfigHolder.getInstance();
        assertEquals(config.getSdkConfig().getStringData("PRODUCTID"), init.getString("pid"));
        assertEquals(config.getSdkConfig().getStringData("GAMECODE"), init.getString("gid"));
        assertEquals(config.getDevice(), init.getString("clientId"));
        assertEquals(a.getPackageName(), init.getString("packageName"));
        assertFalse(init.getString("ptCode").isEmpty());
        // SDKInit got the privacy rule, Log its SDK_LOG part.
        assertEquals(3, GlobalLoginDao.getInstance().getShowPrivacyRule(a));
        // until fails after 10 s, so the /sdk_log request must show up within that time.
        until(() -> server.requests().subList(before, server.requests().size()).contains("/sdk_log"));

        // The zoneId s7 and roleId r7 sent here reappear in the welcome popup id checked below.
        Harness.lua("Report", "{\"zoneId\":\"s7\",\"roleId\":\"r7\",\"roleName\":\"Ann\",\"roleLevel\":\"3\","
                + "\"vipLevel\":\"0\",\"balance\":\"5\",\"castleLevel\":\"1\"}");
        until(() -> server.requests().contains("/sdkInit/enterServer"));
        // FloatView asks for its menu; Popup got its welcome popup; Score its review ask.
        until(() -> server.requests().contains("/river_sdk/execute"));
        until(() -> GlobalPopupManager.getInstance().getPopupInfo().contains("welcome-s7-r7"));
        // The expected review id is built from the pid in the init reply, and the TrackEvent below
        // must lead the review manager to store exactly this id as shown.
        String scoreId = "appScore-" + init.getString("pid") + "-1";
        Harness.lua("TrackEvent", "{\"eventType\":\"level\",\"eventName\":\"level_up\",\"eventValue\":\"10\"}");
        until(() -> scoreId.equals(GameReviewManager.getInstance().getSDKReviewConfigParams().getString("appScoreShown")));
    }

    @Test
    public void unreachableServerGivesTheFailureReply() throws Exception {
        Harness.start();
        // The start-up SdkInit reply is taken first, so the await after the second SdkInit can
        // only match the reply to that command.
        Harness.await("SdkInit");
        GameServer dead = GameServer.start(0);
        dead.stop();
        System.setProperty("riversdk.server", dead.baseUrl());
        try {
            Harness.lua("SdkInit", null);
            JSONObject reply = Harness.await("SdkInit");
            assertFalse(reply.getBooleanValue("ret"));
            assertTrue(reply.getString("errMsg"), reply.getString("errMsg").startsWith("10001:"));
        } finally {
            Harness.server();
        }
    }

    /** One answer of HttpRequestManager: the JSON and thread of a success, or the error. */
    private static final class Answer implements ResponseCallback<org.json.JSONObject> {
        /**
         * These fields are volatile because the callback may run on another thread while await
         * reads them on the test thread.
         */
        volatile org.json.JSONObject json;
        volatile String error;
        volatile boolean onMain;

        @Override
        public void callbackSuccess(org.json.JSONObject result) {
            // Both callbacks record their thread, and await asserts it, so success and error alike
            // must be delivered on the main thread.
            onMain = Looper.myLooper() == Looper.getMainLooper();
            json = result;
        }

        @Override
        public void callbackError(String msg) {
            onMain = Looper.myLooper() == Looper.getMainLooper();
            error = msg;
        }

        Answer await() {
            // until runs the main looper between checks, which is what lets a callback posted to
            // the main thread run at all.
            until(() -> json != null || error != null);
            assertTrue(onMain);
            return this;
        }
    }

    /**
     * Posts one field named name and waits through Answer.await, which fails after 10 s if neither
     * callback comes.
     */
    private static Answer send(android.content.Context context, String url, String field) {
        RequestEntity fields = new RequestEntity();
        fields.put("name", field);
        Answer answer = new Answer();
        HttpRequestManager.getInstance().request(context, url, fields, answer);
        return answer.await();
    }

    @Test
    public void requestsPostFieldsAndOnlyJsonAnswersSucceed() throws Exception {
        GameServer server = Harness.server();
        // The echo route answers with a sorted copy of the posted fields, so the test can read
        // back exactly what the server received.
        server.register("net/echo", (p, s) -> GameServer.ok(new TreeMap<>(p)));
        // This route answers HTML, not JSON, to test the non-JSON path.
        server.register("net/page", (p, s) -> "<html>" + p.get("name") + "</html>");
        C6SDKMainActivity a = Harness.start();

        // A value with a space, an ampersand, an equals sign and a non-ASCII letter only comes
        // back unchanged if the field is encoded properly on the way.
        Answer echo = send(a, GlobalServerConfig.getApiUrl() + "net/echo", "a b&c=é");
        assertEquals("a b&c=é", echo.json.getJSONObject("data").getString("name"));
        // A JSON failure answer is handed on as it is; the caller reads its result.
        Answer missing = send(a, GlobalServerConfig.getApiUrl() + "net/none", "x");
        assertEquals(0, missing.json.getInt("result"));
        assertEquals(404, missing.json.getInt("code"));
        // An HTML answer is an error whose text starts with "not a JSON answer", not a success.
        assertTrue(send(a, GlobalServerConfig.getApiUrl() + "net/page", "x").error.startsWith("not a JSON answer"));
        // A URL with no scheme must end in the error callback rather than an exception.
        assertNotNull(send(a, "no-scheme/net/echo", "x").error);

        System.setProperty("riversdk.server", "http://127.0.0.1:9/sdk");
        try {
            assertEquals("http://127.0.0.1:9/sdk/", GlobalServerConfig.getLoginBaseUrl());
        } finally {
            Harness.server();
        }
    }

    /**
     * The task records its name before it may throw, so ran shows it ran even when it failed.
     */
    private static NamedTask task(String name, List<String> ran, boolean fail) {
        return new NamedTask(name) {
            @Override
            public void execute() {
                ran.add(name);
                if (fail) {
                    throw new IllegalStateException(name);
                }
            }
        };
    }

    @Test
    public void tasksWaitForTheirNamedTasksEvenWhenTheyFail() {
        TaskScheduler scheduler = new TaskScheduler();
        List<String> ran = Collections.synchronizedList(new ArrayList<String>());
        // late depends by name on a task not yet added; after 200 ms ran is still empty, so a name
        // with no task behind it holds the dependent back.
        scheduler.addTask(task("late", ran, false)).afterTaskNamed("first").start();
        Harness.run(200);
        assertTrue(ran.isEmpty());
        NamedTask first = task("first", ran, true);
        scheduler.addTask(first);
        // second waits on first and on a null entry in the array.
        scheduler.addTask(task("second", ran, false)).afterAll(new NamedTask[]{first, null});
        scheduler.start();
        // All three run although first throws, and first runs before the others.
        until(() -> ran.size() == 3);
        assertEquals("first", ran.get(0));
    }
}
