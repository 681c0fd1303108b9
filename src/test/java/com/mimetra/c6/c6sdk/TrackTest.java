/*
 * Checks tracking, Firebase, ad channel data and share as they come out of an app started by
 * Harness. Events are read back through FirebaseAnalytics.getLoggedEvents, which analyticsHas
 * scans for a name and, when a key is given, a matching parameter value. Share replies are checked
 * together with the next activity the app started. The image helper writes a short file into the
 * cache dir whose path the share commands take.
 */
package com.mimetra.c6.c6sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;


import com.alibaba.fastjson.JSONObject;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.ad.AttributionManager;
import com.lanrato.riversdk.core.firebase.remoteconfig.RemoteConfigManager;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Tracking, Firebase, ad channel data and share, from the running app. */
@RunWith(RobolectricTestRunner.class)
public class TrackTest {

    private static boolean analyticsHas(C6SDKMainActivity a, String name, String key, String value) {
        for (FirebaseAnalytics.Event e : FirebaseAnalytics.getInstance(a).getLoggedEvents()) {
            // With key null the name alone is enough and value is never read, so value may be null
            // in that case.
            if (e.name.equals(name) && (key == null || value.equals(e.params.getString(key)))) {
                return true;
            }
        }
        return false;
    }

    private static String image(C6SDKMainActivity a) throws Exception {
        File f = new File(a.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        return f.getPath();
    }

    @Test
    public void trackEventReachesAnalytics() {
        C6SDKMainActivity a = Harness.start();
        Harness.await("SdkInit");
        Harness.lua("TrackEvent", "{\"eventType\":\"level\",\"eventName\":\"level_up\",\"eventValue\":\"31\"}");
        Harness.run(600);
        // The eventValue 31 must reach the logged level_up event as the parameter event_value with
        // text "31".
        assertTrue(analyticsHas(a, "level_up", "event_value", "31"));
    }

    @Test
    public void eventSwitchedOffRemotelyIsNotHandedOn() {
        C6SDKMainActivity a = Harness.start();
        // {"quiet_event":0} switches quiet_event off, while loud_event, absent from the map, still
        // goes through.
        RemoteConfigManager.getInstance().updatePredictionEvents(a, "{\"quiet_event\":0}");
        Map<String, Object> params = new HashMap<>();
        params.put("n", 7);
        RiverDataMonitor.getInstance().trackEvent("quiet_event", params);
        RiverDataMonitor.getInstance().trackEvent("loud_event", params);
        assertFalse(analyticsHas(a, "quiet_event", null, null));
        // The int 7 put in params is expected back as the text "7".
        assertTrue(analyticsHas(a, "loud_event", "n", "7"));
        // Text that is not JSON must not turn quiet_event back on: after it the count of
        // quiet_event events stays 0.
        RemoteConfigManager.getInstance().updatePredictionEvents(a, "not json");
        RiverDataMonitor.getInstance().trackEvent("quiet_event", params);
        assertEquals(0, FirebaseAnalytics.getInstance(a).getLoggedEvents().stream().filter(e -> e.name.equals("quiet_event")).count());
        // The manager is a singleton that outlives the test, so the switch-off is cleared with an
        // empty map.
        RemoteConfigManager.getInstance().updatePredictionEvents(a, "{}");
    }

    @Test
    public void googleEventUsesTheRemoteLogLevel() {
        C6SDKMainActivity a = Harness.start();
        Harness.await("SdkInit");
        // Gives the app time after init before the reports are sent.
        Harness.run(600);
        RiverSDKApi.getInstance().getSDKApi().sqSDKReportGoogleEvent(a, "level", "9");
        RiverSDKApi.getInstance().getSDKApi().sqSDKReportGoogleEvent(a, "level", "12");
        RiverSDKApi.getInstance().getSDKApi().sqSDKReportGoogleEvent(a.getApplicationContext(), "level", "13");
        Harness.run(300);
        long logged = FirebaseAnalytics.getInstance(a).getLoggedEvents().stream().filter(e -> e.name.equals("level_up_10")).count();
        // Of the three level reports, 9, 12 and 13 (the last with the application context),
        // exactly two must log level_up_10.
        assertEquals(2, logged);
    }

    @Test
    public void fireBaseTokenRepliesWithTheAppsToken() {
        C6SDKMainActivity a = Harness.start();
        // Clearing the static token makes the first request obtain a new one.
        MyFirebaseInstanceIDService.fcmtoken = null;
        Harness.lua("FireBaseToken", null);
        JSONObject first = Harness.await("FireBaseToken");
        assertTrue(first.toJSONString(), first.getBooleanValue("ret"));
        String token = first.getString("fireBaseToken");
        // The token is the package name, a colon and more: length above the package name's length
        // plus 16 means at least 16 characters after the colon.
        assertTrue(token, token.startsWith(a.getPackageName() + ":") && token.length() > a.getPackageName().length() + 16);
        Harness.lua("FireBaseToken", null);
        // A second request must give the same token, not a new one.
        assertEquals(token, Harness.await("FireBaseToken").getString("fireBaseToken"));
    }

    @Test
    public void adChannelDataComesFromTheServerForThisInstall() {
        C6SDKMainActivity a = Harness.start();
        Harness.await("SdkInit");
        // A one-element array lets the lambda store the data it is handed.
        final Map<String, String>[] got = new Map[1];
        RiverSDKApi.getInstance().getSDKApi().sqSDKSetAdChannelDataCallback(a, (code, data) -> got[0] = data);
        // Polls at most 100 times for 100 ms each, 10 s in all.
        for (int i = 0; i < 100 && got[0] == null; i++) {
            Harness.run(100);
        }
        assertNotNull(got[0]);
        assertEquals(AttributionManager.getInstance().getAfid(), got[0].get("afid"));
        assertNotNull(got[0].get("is_first_launch"));
    }

    @Test
    public void shareLinkOpensTheChooser() {
        C6SDKMainActivity a = Harness.start();
        String url = Harness.server().baseUrl() + "invite?code=7";
        // socialType 3 with type 1 shares a title and a link, sent as one text of title, newline,
        // url.
        Harness.lua("Share", "{\"socialType\":\"3\",\"type\":\"1\",\"title\":\"Join\",\"url\":\"" + url + "\"}");
        JSONObject reply = Harness.await("Share");
        assertTrue(reply.toJSONString(), reply.getBooleanValue("ret"));
        assertEquals("1", reply.getString("type"));
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Join\n" + url, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareImageGoesStraightToAnInstalledApp() throws Exception {
        C6SDKMainActivity a = Harness.start();
        PackageInfo fb = new PackageInfo();
        fb.packageName = "com.facebook.katana";
        // Installing this package is what lets an image share go straight to it instead of a
        // chooser.
        shadowOf(a.getPackageManager()).installPackage(fb);
        Harness.lua("Share", "{\"socialType\":\"0\",\"type\":\"2\",\"imagePath\":\"" + image(a) + "\"}");
        JSONObject reply = Harness.await("Share");
        assertTrue(reply.toJSONString(), reply.getBooleanValue("ret"));
        Intent send = shadowOf(a).getNextStartedActivity();
        assertEquals("com.facebook.katana", send.getPackage());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The image goes through the app's own fileprovider authority, which is why Harness clears
        // FileProvider's cache on each start.
        assertEquals(a.getPackageName() + ".fileprovider", stream.getAuthority());
    }

    @Test
    public void shareAwardAsksTheServer() throws Exception {
        C6SDKMainActivity a = Harness.start();
        // Only requests past this count come from this share.
        int before = Harness.server().requests().size();
        Harness.lua("Share", "{\"socialType\":\"3\",\"type\":\"3\",\"imagePath\":\"" + image(a)
                + "\",\"awardId\":\"a1\",\"serverId\":\"s9\",\"roleId\":\"r5\",\"roleName\":\"Kim\"}");
        JSONObject reply = Harness.await("Share");
        assertTrue(reply.toJSONString(), reply.getBooleanValue("ret"));
        assertEquals("3", reply.getString("type"));
        assertNotNull(shadowOf(a).getNextStartedActivity());
        List<String> asked = Harness.server().requests();
        // The award share must lead to a request whose path ends in river_sdk/execute.
        assertTrue(asked.toString(), asked.subList(before, asked.size()).stream().anyMatch(p -> p.endsWith("river_sdk/execute")));
    }

    @Test
    public void shareTheSdkCannotDoRepliesItsFailureCode() {
        C6SDKMainActivity a = Harness.start();
        // A missing image file gives an errMsg starting with 10005:.
        Harness.lua("Share", "{\"socialType\":\"3\",\"type\":\"2\",\"imagePath\":\"" + a.getCacheDir() + "/none.png\"}");
        JSONObject missing = Harness.await("Share");
        assertFalse(missing.getBooleanValue("ret"));
        assertTrue(missing.getString("errMsg"), missing.getString("errMsg").startsWith("10005:"));
        // An empty url gives an errMsg starting with 10004: and still echoes type 1.
        Harness.lua("Share", "{\"socialType\":\"3\",\"type\":\"1\",\"title\":\"t\",\"url\":\"\"}");
        JSONObject nothing = Harness.await("Share");
        assertTrue(nothing.getString("errMsg"), nothing.getString("errMsg").startsWith("10004:"));
        assertEquals("1", nothing.getString("type"));
        // Neither failed share starts an activity.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
