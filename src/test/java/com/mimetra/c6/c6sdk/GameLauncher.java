package com.mimetra.c6.c6sdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: does the Unity engine's part under Robolectric. Starts the game-server stand-in and
 * C6SDKMainActivity (Harness), sends SdkMgr.OnCall each JSON line of the file given as -Dlua, and
 * prints each lua reply as it arrives and then the activity's device-info answers.
 * Run: mvn -q test -Dtest=GameLauncher -Dlua=examples/commands.jsonl
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {

    @Test
    public void run() throws Exception {
        String lua = System.getProperty("lua");
        if (lua == null) {
            throw new IllegalArgumentException("give the commands file: -Dlua=examples/commands.jsonl");
        }
        C6SDKMainActivity activity = Harness.start();
        final ISdkBridgeCallback keep = SdkMgr.sdkBridgeCallback;
        SdkMgr.SetSdkMgrInit(json -> {
            System.out.println("lua <- " + json);
            keep.OnCall(json);
        });
        for (String line : Files.readAllLines(Paths.get(lua), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty()) continue;
            System.out.println("lua -> " + line);
            SdkMgr.OnCall(line);
            runUntilQuiet();
        }
        System.out.println("GetAppVer: " + activity.GetAppVer());
        System.out.println("GetSignalInfo: " + activity.GetSignalInfo());
        System.out.println("GetSystemLanguage: " + activity.GetSystemLanguage());
        System.out.println("GetOsVersion: " + activity.GetOsVersion());
        System.out.println("GetManufacturer: " + activity.GetManufacturer());
        System.out.println("GetPhoneModel: " + activity.GetPhoneModel());
        System.out.println("CheckIsEmulator: " + activity.CheckIsEmulator());
    }

    /** Runs the app until 3 s pass with no reply, or 1 s after the last reply (at most 15 s). */
    private static void runUntilQuiet() {
        long now = System.currentTimeMillis(), end = now + 15000, quietUntil = now + 3000;
        int seen = Harness.replies.size();
        while (now < end && now < quietUntil) {
            Harness.run(200);
            now = System.currentTimeMillis();
            synchronized (Harness.replies) {
                if (Harness.replies.size() != seen) {
                    seen = Harness.replies.size();
                    quietUntil = now + 1000;
                }
            }
        }
    }
}
