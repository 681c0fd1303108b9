/*
 * Tests BackgroundDownloadMgr's static Unity-facing API against a com.sun HttpServer on a loopback
 * port the system picks. setUp clears the manager's static instance and serves seeded random bytes
 * from files, recording each request's path and Range header in ranges. It then starts the game
 * and initialises the downloader with notification texts and a listener that collects into states;
 * tearDown destroys every download and stops the server. Tests poll with Harness.until and check
 * status codes, which the inline comments name as 2 Pause, 3 Done and 4 Failed, along with
 * progress and the bytes saved in the app's external files dir.
 */
package com.mimetra.c6.c6sdk;

import static com.mimetra.c6.c6sdk.BackgroundDownloadMgr.*;
import static com.mimetra.c6.c6sdk.Harness.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/** Background download from the running app against a loopback HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundDownloadTest {

    /**
     * Served bodies keyed by URL path with a leading slash. The server handler reads this map on
     * pool threads.
     */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /**
     * One entry per request in the form "path range", where range is the text "null" when no Range
     * header was sent. Written from server threads, hence the synchronized list.
     */
    private final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
    private final List<Integer> states = Collections.synchronizedList(new ArrayList<Integer>());
    private HttpServer http;
    private String base;
    private C6SDKMainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Clears the manager's singleton so no queue or settings carry over from a previous test.
        ReflectionHelpers.setStaticField(BackgroundDownloadMgr.class, "m_instance", null);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            byte[] body = files.get(ex.getRequestURI().getPath());
            String range = ex.getRequestHeaders().getFirst("Range");
            ranges.add(ex.getRequestURI().getPath() + " " + range);
            if (body == null) {
                ex.sendResponseHeaders(404, -1);
            } else {
                // Strips every non-digit, so "bytes=12345-" gives 12345. This fits the open-ended
                // "bytes=N-" form asserted in the pause test.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                // Sends 206 with the remaining length for a ranged request and 200 with the full
                // length otherwise. For a 60000-byte file from 12345, that is 47655 bytes.
                ex.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(body, from, body.length - from);
                }
            }
            ex.close();
        });
        // A cached pool lets a new request start while a throttled transfer still holds another
        // thread.
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        activity = Harness.start();
        // The "|"-separated texts give the done notification its title and text, as the first test
        // checks. states::add records what the downloader reports to the game.
        UnityBackgroundDownloadInit("Done|Back to play|Loading", "", false, states::add, 2);
    }

    @After
    public void tearDown() {
        UnityBackgroundDownloadDestroyAll();
        http.stop(0);
    }

    private String serve(String name, int size) {
        byte[] b = new byte[size];
        // Seeding Random with the size makes each file's bytes depend only on its size.
        new Random(size).nextBytes(b);
        files.put("/" + name, b);
        return base + name;
    }

    /**
     * A file counts as fetched only when its status is 3, its progress is exactly 1 and the saved
     * file matches the served bytes one by one.
     */
    private void assertFetched(String name) throws Exception {
        assertEquals(3, UnityBackgroundDownloadGetStatus(base + name)); // Done
        assertEquals(1f, UnityBackgroundDownloadGetProgress(base + name), 0f);
        File f = new File(activity.getExternalFilesDir(null), name);
        assertArrayEquals(files.get("/" + name), Files.readAllBytes(f.toPath()));
    }

    @Test
    public void twoFilesFetchedInBackgroundWithDoneNotice() throws Exception {
        String a = serve("a.bin", 40000), b = serve("b.bin", 30000);
        activity.onPause(); // the game goes to the background
        UnityBackgroundDownloadAdd(a, "a.bin", 40000, false);
        UnityBackgroundDownloadAdd(b, "b.bin", 30000, false);
        assertTrue(UnityBackgroundDownloadStart());
        // Waits until the downloader reports nothing running, then checks both files and the done
        // notification posted with id 666.
        until(() -> !UnityBackgroundDownloadGetState());
        assertFetched("a.bin");
        assertFetched("b.bin");
        assertEquals(30000, UnityBackgroundDownloadGetDownloadSize(b));
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(666);
        assertEquals("Done", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Back to play", n.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void cellularWaitsUntilAllowedAndTellsTheGame() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the active network a connected mobile network, so the cellular setting decides
        // whether transfers start.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        UnityBackgroundDownloadSetAllowsCellularAccess(false);
        UnityBackgroundDownloadAdd(serve("c.bin", 20000), "c.bin", 20000, false);
        assertTrue(UnityBackgroundDownloadStart());
        Harness.run(300);
        // After 300 ms no request has reached the server while cellular access is off.
        assertTrue(ranges.isEmpty());
        UnityBackgroundDownloadSetAllowsCellularAccess(true);
        until(() -> !UnityBackgroundDownloadGetState());
        assertFetched("c.bin");
        // The state listener was called exactly once, with 1.
        assertEquals(Collections.singletonList(1), states);
    }

    @Test
    public void pauseThenResumeGoesOnFromTheBytesOnDisk() throws Exception {
        String url = serve("p.bin", 60000);
        UnityBackgroundDownloadSetSpeedLimit(20000);
        UnityBackgroundDownloadAdd(url, "p.bin", 60000, false);
        UnityBackgroundDownloadStart();
        until(() -> UnityBackgroundDownloadGetDownloadSize(url) > 0);
        // A 20000 limit keeps the 60000-byte transfer running long enough to pause it partway.
        UnityBackgroundDownloadPause(true); // a resume that comes while the pause is pending goes on
        assertTrue(UnityBackgroundDownloadResume());
        // Two recorded requests show that the resume made a new request after the pending pause.
        until(() -> ranges.size() == 2);
        assertFalse(UnityBackgroundDownloadPause(true));
        until(() -> UnityBackgroundDownloadGetStatus(url) == 2); // Pause
        long part = new File(activity.getExternalFilesDir(null), "p.bin").length();
        // The partial file holds some but not all of the bytes.
        assertTrue(part > 0 && part < 60000);
        UnityBackgroundDownloadSetSpeedLimit(0);
        UnityBackgroundDownloadResume();
        until(() -> UnityBackgroundDownloadGetStatus(url) == 3);
        assertFetched("p.bin");
        // The final request asks for bytes=part-, so the download went on from the length already
        // on disk.
        assertEquals("/p.bin bytes=" + part + "-", ranges.get(ranges.size() - 1));
    }

    @Test
    public void unusableUrlOrMissingFileFails() throws Exception {
        // The "htp" scheme gives an unusable URL, and "missing" has no entry in files, so the
        // server answers 404.
        String bad = "htp://127.0.0.1:1/x.bin", missing = base + "missing.bin";
        UnityBackgroundDownloadAdd(serve("g.bin", 1000), "g.bin", 1000, false);
        UnityBackgroundDownloadAdd(bad, "x.bin", 100, false);
        UnityBackgroundDownloadStart();
        until(() -> UnityBackgroundDownloadGetStatus(bad) == 4); // Failed
        // The good file still completes while the bad entry fails.
        assertFetched("g.bin");
        assertTrue(UnityBackgroundDownloadGetError(bad).startsWith("bad url " + bad));
        // Retry queues the missing file again; its error text carries the server's 404.
        UnityBackgroundDownloadRetry(missing, "missing.bin", 100, true);
        until(() -> UnityBackgroundDownloadGetStatus(missing) == 4);
        assertTrue(UnityBackgroundDownloadGetError(missing).contains("404"));
    }

    @Test
    public void destroyingTheCurrentDownloadGoesOnWithTheNext() throws Exception {
        String d = serve("d.bin", 40000), e = serve("e.bin", 2000);
        // An 8000 limit keeps d.bin in progress when it is destroyed, so the test shows the queue
        // moving on to e.bin.
        UnityBackgroundDownloadSetSpeedLimit(8000);
        UnityBackgroundDownloadAdd(d, "d.bin", 40000, false);
        UnityBackgroundDownloadAdd(e, "e.bin", 2000, false);
        UnityBackgroundDownloadStart();
        until(() -> UnityBackgroundDownloadGetDownloadSize(d) > 0);
        UnityBackgroundDownloadDestroy(d);
        until(() -> !UnityBackgroundDownloadGetState());
        assertFetched("e.bin");
    }

    @Test
    public void speedLimitSlowsTheTransferUntilLifted() throws Exception {
        String url = serve("s.bin", 40000);
        UnityBackgroundDownloadSetSpeedLimit(8000);
        UnityBackgroundDownloadAdd(url, "s.bin", 40000, false);
        UnityBackgroundDownloadStart();
        Harness.run(1000);
        // After one second at an 8000 limit fewer than 20000 bytes have arrived, and the reported
        // speed stays within 12000.
        assertTrue(UnityBackgroundDownloadGetDownloadSize(url) < 20000);
        assertTrue(UnityBackgroundDownloadGetSpeed() <= 12000);
        UnityBackgroundDownloadSetSpeedLimit(0); // pauses and goes on without the limit
        long t0 = System.currentTimeMillis();
        until(() -> UnityBackgroundDownloadGetStatus(url) == 3);
        // Once the limit is lifted, the rest of the file arrives in under two seconds of
        // wall-clock time.
        assertTrue(System.currentTimeMillis() - t0 < 2000);
        assertFetched("s.bin");
    }
}
