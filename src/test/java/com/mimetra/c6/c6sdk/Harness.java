package com.mimetra.c6.c6sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONObject;
import com.lanrato.riversdk.common.utils.AppUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

/**
 * Does the engine's part for tests: starts the game-server stand-in on loopback (once, and points
 * the SDK at it through the riversdk.server setting), builds C6SDKMainActivity, hands SdkMgr a
 * bridge callback that keeps each reply, sends lua commands through SdkMgr.OnCall and waits for
 * the replies while running the main looper.
 */
public final class Harness {

    private static GameServer server;
    /** Every reply lua got, in order, as {"cmd":..,"cxt":{..}}. */
    public static final List<JSONObject> replies = new ArrayList<>();
    private static int taken;

    private Harness() {
    }

    public static synchronized GameServer server() {
        if (server == null) {
            try {
                server = GameServer.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("riversdk.server", server.baseUrl());
        return server;
    }

    /** Starts the app as the engine does and listens to its replies. */
    public static C6SDKMainActivity start() {
        server();
        try {
            // FileProvider keeps the roots of the first app it served; each test's app has its own data dir.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
            // AppUtil's fast-click guard outlives the test while the clock restarts, so it is cleared.
            Field last = AppUtil.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, Long.MIN_VALUE / 2);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        synchronized (replies) {
            replies.clear();
            taken = 0;
        }
        SdkMgr.SetSdkMgrInit(new ISdkBridgeCallback() {
            @Override
            public void OnCall(String json) {
                synchronized (replies) {
                    replies.add(JSONObject.parseObject(json));
                }
            }
        });
        return Robolectric.buildActivity(C6SDKMainActivity.class).setup().get();
    }

    /** Sends one lua command; cxt is JSON text or null. */
    public static void lua(String cmd, String cxt) {
        JSONObject o = new JSONObject(true);
        o.put("cmd", cmd);
        if (cxt != null) {
            o.put("cxt", cxt);
        }
        SdkMgr.OnCall(o.toJSONString());
    }

    /** Runs the main looper (and lets background work go on) for the given time. */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** The next activity the app starts (some are started off the main thread). */
    public static Intent started() {
        for (int i = 0; i < 100; i++) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            run(50);
        }
        throw new AssertionError("no activity started");
    }

    /** Runs the main looper until done holds, for up to 10 s, and fails if it never does. */
    public static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            run(50);
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** Waits up to 10 s for the next reply to cmd not yet taken and gives its cxt, or null. */
    public static JSONObject await(String cmd) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            synchronized (replies) {
                for (int i = taken; i < replies.size(); i++) {
                    JSONObject reply = replies.get(i);
                    if (cmd.equals(reply.getString("cmd"))) {
                        replies.remove(i);
                        replies.add(taken++, reply);
                        return reply.getJSONObject("cxt");
                    }
                }
            }
            run(60);
        }
        return null;
    }
}
