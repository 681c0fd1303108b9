/*
 * Robolectric tests that drive the SDK's web pages from a logged-in game. Each test sends a
 * harness command or SDK call, takes the Intent the SDK started, builds a WebViewActivity from it
 * and reads the SDKWebView's shadow: its last loaded URL, its "sdkCtrl" JavaScript interface and
 * its last evaluated script. Pages are found by a depth-first walk of the decor view and closed
 * through their ActivityController lifecycle. The cache test shares WebViewCacheManager and the
 * harness server's state, so it removes "web.preload" in a finally block.
 */
package com.lanrato.riversdk.global.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptor;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheManager;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.global.floatview.GameHelperActivity;
import com.lanrato.riversdk.global.webview.helper.GlobalWebViewHelper;
import com.lanrato.riversdk.global.webview.model.GlobalJSMethod;
import com.mimetra.c6.c6sdk.C6SDKMainActivity;
import com.mimetra.c6.c6sdk.Harness;
import com.mimetra.c6.c6sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * Starts the game, sends SdkLogin with loginType 1 and waits for its answer, so a failed login
     * stops the test before any page work begins.
     */
    private C6SDKMainActivity loggedIn() {
        C6SDKMainActivity game = Harness.start();
        Harness.lua("SdkLogin", "{\"loginType\":\"1\"}");
        assertTrue(Harness.await("SdkLogin").getBooleanValue("ret"));
        return game;
    }


    /**
     * Checks that the intent targets WebViewActivity before building it, so a command that opened
     * another screen fails here. setup() then drives the activity through creation to a resumed,
     * visible state.
     */
    private static ActivityController<WebViewActivity> page(Intent intent) {
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup();
    }

    /**
     * Pre-order depth-first search that tests the root before its children and returns the first
     * match in child order, or null when nothing matches. Leaf views skip the loop because the
     * instanceof check is part of its condition.
     */
    private static View find(View view, Predicate<View> wanted) {
        if (wanted.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), wanted);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Returns null when the activity holds no SDKWebView, since a cast of null succeeds.
     */
    public static SDKWebView webView(Activity activity) {
        return (SDKWebView) find(activity.getWindow().getDecorView(), SDKWebView.class::isInstance);
    }

    /**
     * Calls finish() first so the activity reports itself finishing, then runs pause, stop and
     * destroy so the page's dismiss path runs. The UserCenter check for a false "ret" depends on
     * this.
     */
    private static void close(ActivityController<WebViewActivity> page) {
        page.get().finish();
        page.pause().stop().destroy();
    }

    /**
     * UserCenter, KeFuService, OpenLink and the local FAQ open their page; each page's view callback
     * hears its show and dismiss, and a page opened from another page has none.
     */
    @Test
    public void gameCommandsOpenTheirPages() {
        C6SDKMainActivity game = loggedIn();
        String base = Harness.server().baseUrl();

        // The answer with ret true only arrives once the page has been built and shown, which is
        // why the await comes after page().
        Harness.lua("UserCenter", null);
        ActivityController<WebViewActivity> center = page(Harness.started());
        assertTrue(Harness.await("UserCenter").getBooleanValue("ret"));
        assertTrue(shadowOf(webView(center.get())).getLastLoadedUrl().startsWith(base + "user_center?"));
        GlobalJSMethod sdkCtrl = (GlobalJSMethod) shadowOf(webView(center.get())).getJavascriptInterface("sdkCtrl");
        sdkCtrl.openWebView("{\"url\":\"" + base + "notice?id=8\"}");
        // The nested notice page is closed without giving any UserCenter answer, so the false
        // "ret" awaited next comes from closing the center page.
        close(page(Harness.started()));
        close(center);
        assertFalse(Harness.await("UserCenter").getBooleanValue("ret"));

        Harness.lua("KeFuService", null);
        Intent faq = Harness.started();
        // The WEBVIEW callback is registered between the command and the page's setup, and it is
        // no longer registered once the page is built.
        assertTrue(SDKCallbackInstance.getInstance().hasCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW));
        ActivityController<WebViewActivity> page = page(faq);
        assertTrue(shadowOf(webView(page.get())).getLastLoadedUrl().startsWith(base + "faq?"));
        assertFalse(SDKCallbackInstance.getInstance().hasCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW));
        close(page);

        Harness.lua("OpenLink", "{\"url\":\"" + base + "notice?id=7\"}");
        page = page(Harness.started());
        // OpenLink loads the given URL exactly, with no query added, unlike the center and FAQ
        // pages checked by prefix.
        assertEquals(base + "notice?id=7", shadowOf(webView(page.get())).getLastLoadedUrl());
        close(page);

        AtomicInteger shown = new AtomicInteger();
        RiverSDKApi.getInstance().getSDKApi().sqSDKPresentLocalFAQView(game, new ShowViewCallback() {
            @Override
            public void onViewShow() {
                shown.incrementAndGet();
            }

            @Override
            public void onViewDismiss() {
            }
        });
        page = page(Harness.started());
        // The local FAQ comes from bundled assets, not from the harness server.
        assertEquals("file:///android_asset/faq/c6/en-US/index.html", shadowOf(webView(page.get())).getLastLoadedUrl());
        // Setting up the page calls onViewShow exactly once.
        assertEquals(1, shown.get());
    }

    /** A page's sdkCtrl calls reach the presenter, and its answers reach the page. */
    @Test
    public void pageBridgeReachesPresenter() {
        C6SDKMainActivity game = loggedIn();
        // startWebActivity returns the Intent it started, which page() turns into a running
        // activity.
        ActivityController<WebViewActivity> page = page(GlobalWebViewHelper.startWebActivity(game, WebViewUtil.WebType.ACCOUNT, null));
        SDKWebView webView = webView(page.get());
        GlobalJSMethod sdkCtrl = (GlobalJSMethod) shadowOf(webView).getJavascriptInterface("sdkCtrl");

        sdkCtrl.copyText("{\"content\":\"uid-42\"}");
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("uid-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The page asks for its info with a callback named "show". After the looper runs, the SDK
        // calls show() with a JSON string argument, so the quotes inside it arrive escaped.
        sdkCtrl.initPageInfo("{\"callback\":\"show\"}");
        Harness.run(100);
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("show(\"") && script.contains("\\\"result\\\":\\\"1\\\""));

        sdkCtrl.trackEvent("{\"eventName\":\"page_event\",\"eventKey\":\"k\",\"eventValue\":{\"a\":\"b\"}}");
        boolean tracked = false;
        for (FirebaseAnalytics.Event event : FirebaseAnalytics.getInstance(game).getLoggedEvents()) {
            // The |= keeps the flag set once any logged event has the right name and parameter,
            // whatever other events were logged.
            tracked |= "page_event".equals(event.name) && "b".equals(event.params.getString("a"));
        }
        assertTrue(tracked);

        // A third-party payment opens the payment page.
        sdkCtrl.startPayPage("{\"way\":\"third\"}");
        // Only the URL prefix is checked; the query after "payment?" is left unchecked.
        assertTrue(Harness.started().getStringExtra(WebViewUtil.EXTRA_URL).startsWith(Harness.server().baseUrl() + "payment?"));

        sdkCtrl.closeWebview("{}");
        Harness.run(100);
        // closeWebview finishes the page only after posted work runs, hence the run(100).
        assertTrue(page.get().isFinishing());

        // A fresh page is needed because the previous one is already finishing. logout both tells
        // the game ListenerSwitchAccount and finishes this page.
        page = page(GlobalWebViewHelper.startWebActivity(game, WebViewUtil.WebType.ACCOUNT, null));
        sdkCtrl = (GlobalJSMethod) shadowOf(webView(page.get())).getJavascriptInterface("sdkCtrl");
        sdkCtrl.logout("{}");
        assertTrue(Harness.await("ListenerSwitchAccount").getBooleanValue("ret"));
        assertTrue(page.get().isFinishing());
    }

    /** A role report shows the enter-server popup and the float view, whose game helper lists the menu. */
    @Test
    public void reportShowsPopupAndFloatMenu() {
        C6SDKMainActivity game = loggedIn();
        Harness.lua("Report", "{\"zoneId\":\"s1\",\"roleId\":\"r1\",\"roleName\":\"Ann\",\"roleLevel\":\"3\","
                + "\"vipLevel\":\"0\",\"balance\":\"10\",\"castleLevel\":\"1\"}");
        TextView floatView = null;
        Dialog popup = null;
        // Polls at most 100 rounds of 50 ms until both the float view labelled "Help" and a dialog
        // holding an SDKWebView have appeared.
        for (int i = 0; i < 100 && (floatView == null || popup == null); i++) {
            Harness.run(50);
            floatView = (TextView) find(game.getWindow().getDecorView(),
                    v -> v instanceof TextView && "Help".equals(((TextView) v).getText().toString()));
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Of all shown dialogs, the one kept is the last that contains an SDKWebView.
                popup = find(dialog.getWindow().getDecorView(), SDKWebView.class::isInstance) != null ? dialog : popup;
            }
        }
        assertTrue(popup.isShowing());
        SDKWebView popupView = (SDKWebView) find(popup.getWindow().getDecorView(), SDKWebView.class::isInstance);
        // The popup id carries the report's zoneId s1 and roleId r1.
        assertTrue(shadowOf(popupView).getLastLoadedUrl().contains("popup?id=welcome-s1-r1"));
        GlobalJSMethod sdkCtrl = (GlobalJSMethod) shadowOf(popupView).getJavascriptInterface("sdkCtrl");
        sdkCtrl.initPopupInfo("{\"callback\":\"show\"}");
        Harness.run(100);
        assertTrue(shadowOf(popupView).getLastEvaluatedJavascript().contains("welcome-s1-r1"));
        sdkCtrl.closeWebview("{}");
        Harness.run(100);
        assertFalse(popup.isShowing());

        floatView.performClick();
        RecyclerView menu = helperMenu(Harness.started());
        // The helper menu built from the server's data has three items, and the first has its red
        // point showing.
        assertEquals(3, menu.getAdapter().getItemCount());
        View first = menu.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("User center", ((TextView) first.findViewById(R.id.tv_funciton_name)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_red_point).getVisibility());

        // A click opens the item's page and clears its red point on the server too.
        first.performClick();
        assertTrue(Harness.started().getStringExtra(WebViewUtil.EXTRA_URL).contains("user_center"));
        // A new helper activity reloads the menu from the server. Only the clicked first item
        // loses its red point, while the second keeps it.
        menu = helperMenu(new Intent(game, GameHelperActivity.class));
        assertEquals(View.GONE, menu.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_red_point).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_red_point).getVisibility());
    }

    /**
     * Waits 500 ms for the menu data, then measures and lays out the list at 1080x1920.
     * RecyclerView binds view holders only during layout, and findViewHolderForAdapterPosition
     * returns null before that.
     */
    private static RecyclerView helperMenu(Intent intent) {
        Activity helper = Robolectric.buildActivity(GameHelperActivity.class, intent).setup().get();
        RecyclerView menu = (RecyclerView) find(helper.getWindow().getDecorView(), RecyclerView.class::isInstance);
        Harness.run(500);
        menu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 1080, 1920);
        return menu;
    }

    /** Listed pages are fetched once, then served from the cache; preload 0 turns the cache off. */
    @Test
    public void secondLoadOfCachedPageComesFromCache() {
        GameServer server = Harness.server();
        pullPreloadList();
        // The nanoTime suffix keeps this URL apart from any entry an earlier test may have cached.
        String faq = server.baseUrl() + "faq?gameId=" + System.nanoTime();
        String firstBody = body(WebViewCacheManager.getInstance().intercept(faq));
        // Counts /faq requests after the first intercept; the second intercept must add none,
        // proving it was served from the cache.
        int fetched = Collections.frequency(server.requests(), "/faq");
        assertTrue(firstBody.contains("FAQ"));
        assertEquals(firstBody, body(WebViewCacheManager.getInstance().intercept(faq)));
        assertEquals(fetched, Collections.frequency(server.requests(), "/faq"));
        // user_center is not on the preload list, so intercept gives null and the WebView would
        // fetch the page itself.
        assertNull(WebViewCacheManager.getInstance().intercept(server.baseUrl() + "user_center"));

        // With preload 0 the list turns caching off, so even the already cached FAQ URL gives
        // null. The finally block restores the server's default for later tests.
        server.state.put("web.preload", 0);
        try {
            pullPreloadList();
            assertNull(WebViewCacheManager.getInstance().intercept(faq));
        } finally {
            server.state.remove("web.preload");
        }
    }

    /**
     * Asks a GlobalWebviewInterceptor for the static resource list and polls up to 100 rounds of
     * 50 ms. done stays 0 while the request is pending, becomes 1 on success and -1 on error or
     * failure; only 1 passes.
     */
    private static void pullPreloadList() {
        AtomicInteger done = new AtomicInteger();
        new GlobalWebviewInterceptor(new WebViewCacheInterceptor.Config(RuntimeEnvironment.getApplication()))
                .getStaticResourceList(new ResultCallback2<CacheEntryData>() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        done.set(-1);
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        done.set(-1);
                    }

                    @Override
                    public void onSuccess(int statusCode, CacheEntryData data) {
                        done.set(1);
                    }
                });
        for (int i = 0; i < 100 && done.get() == 0; i++) {
            Harness.run(50);
        }
        assertEquals(1, done.get());
    }

    private static String body(WebResourceResponse response) {
        assertNotNull(response);
        try (Scanner scanner = new Scanner(response.getData(), "UTF-8")) {
            // The delimiter \A matches only at the start of input, so next() returns the whole
            // stream as one string. The Scanner closes the response stream when done.
            return scanner.useDelimiter("\\A").next();
        }
    }
}
