/*
 * Starts C6SDKMainActivity through Harness as the engine would and checks what the shell itself
 * does: the engine and SDK hookups made at start-up, the order in which lifecycle calls reach a
 * ProxyLifeCircle, the back-key exit dialog, a login repeated without a type, and the device-info
 * getters. Each test begins with Harness.start, which clears the reply list, so an await only sees
 * replies from that test's app.
 */
package com.mimetra.c6.c6sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.github.noodle1983.Boostrap;
import io.github.noodle1983.BoostrapBugFix;

/** The game shell as the engine runs it. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    @Test
    public void startInitsTheEngineAndTheSdk() {
        C6SDKMainActivity a = Harness.start();
        // Start-up must leave this same activity in each of these statics.
        assertSame(a, BoostrapBugFix.fixed);
        assertEquals(a.getFilesDir().getPath(), Boostrap.nativeLibDir);
        assertSame(a, UnityPlayer.currentActivity);
        assertSame(a, SdkMgr.activity);
        JSONObject init = Harness.await("SdkInit");
        assertTrue(init.toJSONString(), init.getBooleanValue("ret"));
        assertEquals(a.GetAppVer(), init.getString("versionCode"));
    }

    @Test
    public void lifecycleReachesTheProxyFirst() {
        C6SDKMainActivity a = Harness.start();
        final List<String> calls = new ArrayList<>();
        // A dynamic proxy records the name of every call it gets, in the order it gets them.
        a.SetProxyLifeCircle((ProxyLifeCircle) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ProxyLifeCircle.class}, (p, m, args) -> {
                    calls.add(m.getName());
                    return null;
                }));
        a.onPause();
        a.onStop();
        a.onRestart();
        a.onStart();
        a.onResume();
        a.onNewIntent(new Intent());
        a.onActivityResult(7, 0, null);
        a.onDestroy();
        // onCreate heads the list though setup ran before the proxy was set, so setting the proxy
        // must pass onCreate on to it.
        assertEquals(Arrays.asList("onCreate", "onPause", "onStop", "onRestart", "onStart", "onResume",
                "onNewIntent", "onActivityResult", "onDestroy"), calls);
    }

    @Test
    public void backKeyAsksToLeaveTheGame() {
        C6SDKMainActivity a = Harness.start();
        a.onBackPressed();
        // The dialog is read only after the looper runs, in case it is shown through a posted
        // message.
        Harness.run(100);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        // Pressing the positive button is what finishes the activity.
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.run(100);
        assertTrue(a.isFinishing());
    }

    @Test
    public void loginWithoutTypeLogsInAgainWithTheLastType() {
        Harness.start();
        Harness.lua("SdkLogin", "{\"loginType\":\"3\"}");
        assertEquals("GOOGLE_TYPE", Harness.await("SdkLogin").getString("userType"));
        Harness.lua("SdkLogin", "{}"); // a guest login (type 1) would answer ANYNOMOUS_TYPE
        // A login without loginType must reuse GOOGLE_TYPE from the login before it.
        JSONObject auto = Harness.await("SdkLogin");
        assertTrue(auto.getBooleanValue("ret"));
        assertEquals("GOOGLE_TYPE", auto.getString("userType"));
    }

    @Test
    public void deviceInfoComesFromTheDevice() {
        C6SDKMainActivity a = Harness.start();
        // Level 45 of scale 50 is 90 percent, the leading 90 of GetSignalInfo.
        a.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.GetSignalInfo(), a.GetSignalInfo().startsWith("90_0_"));
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the second part becomes -1 instead of 0.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertTrue(a.GetSignalInfo(), a.GetSignalInfo().startsWith("90_-1_"));
        assertEquals("en-US", a.GetSystemLanguage());
        assertEquals("1", a.GetAppVer());
        assertFalse(a.CheckIsEmulator());
        // A generic emulator fingerprint must turn CheckIsEmulator true.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:userdebug/test-keys");
        assertTrue(a.CheckIsEmulator());
    }
}
