/*
 * End-to-end Robolectric tests of the purchase flow. Each test starts the game activity against
 * the harness's GameServer, sends Pay or another call as lua does, awaits the reply, and then
 * checks three things: which server endpoints were requested, the server's order record, and the
 * orders the SDK kept on the device. setUp records how many requests the server has already seen,
 * so asked counts only this test's requests. tearDown clears the billing flag and the server
 * switches that some tests set.
 */
package com.lanrato.riversdk.core.purchase;

import static com.mimetra.c6.c6sdk.Harness.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.core.purchase.dao.PurchaseOrderDao;
import com.lanrato.riversdk.core.purchase.logic.PurchaseErrorHandler;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.global.purchase.GlobalPurchaseBusinessImpl;
import com.lanrato.riversdk.global.purchase.store.StorePurchaseHandler;
import com.lanrato.riversdk.global.webview.WebPagesTest;
import com.lanrato.riversdk.global.webview.model.GlobalJSMethod;
import com.mimetra.c6.c6sdk.C6SDKMainActivity;
import com.mimetra.c6.c6sdk.Harness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    private GameServer server;
    private C6SDKMainActivity game;
    /**
     * Set by each sendPay; order() uses it to find that call's order on the server.
     */
    private String cpOrderId;
    /**
     * The server's request count at setUp; asked skips these so that its counts cover only the
     * current test.
     */
    private int seen;

    @Before
    public void setUp() {
        server = Harness.server();
        game = Harness.start();
        seen = server.requests().size();
    }

    @After
    public void tearDown() {
        // Restores the store's unpaid answer and removes both server switches, so the next test
        // starts without maintenance and without third-party payment.
        BillingClient.paidForTests = false;
        server.state.remove("purchase.maintenance");
        server.state.remove("purchase.thirdPaymentOpen");
    }

    private long asked(String path) {
        // endsWith keeps the paths apart: a request to /google_play/submitAsync does not count as
        // /google_play/submit.
        return server.requests().stream().skip(seen).filter(r -> r.endsWith(path)).count();
    }

    private void sendPay(int purchaseType) {
        // nanoTime gives each Pay its own cpOrderId, so order() finds only this call's order even
        // when the server holds orders from earlier Pays.
        cpOrderId = "cp-" + System.nanoTime();
        // purchaseType goes as a string; the tests send 1, which uses /google_play/submit, and 2,
        // which uses /google_play/submitAsync and callbackAsync.
        Harness.lua("Pay", "{\"purchaseType\":\"" + purchaseType + "\",\"serverId\":\"s1\",\"roleId\":\"r1\","
                + "\"roleName\":\"Ann\",\"roleLevel\":\"3\",\"productId\":\"gem_60\",\"cpOrderId\":\"" + cpOrderId
                + "\",\"cpProductId\":\"60\",\"tagCurrency\":\"USD\",\"tagMoney\":\"0.99\",\"productDesc\":\"60 gems\",\"remark\":\"\"}");
    }

    /** The server's order of the last Pay. */
    @SuppressWarnings("unchecked")
    private com.alibaba.fastjson.JSONObject order() {
        // Unchecked cast of the server's order map; get() throws if no order carries this
        // cpOrderId, which fails the test.
        return ((Map<String, com.alibaba.fastjson.JSONObject>) server.state.get("purchase.orders")).values().stream()
                .filter(o -> cpOrderId.equals(o.getString("cpOrderId"))).findFirst().get();
    }

    private Map<String, ?> keptOrders() {
        // Orders the SDK stored on the device for a later delivery; an empty map means nothing is
        // waiting.
        return new PurchaseOrderDao().getOrders(game);
    }

    private void reportRole() {
        // Reports the same server s1 and role r1 that sendPay uses; the kept-order and third-party
        // tests depend on this match.
        Harness.lua("Report", "{\"zoneId\":\"s1\",\"roleId\":\"r1\",\"roleName\":\"Ann\",\"roleLevel\":\"3\","
                + "\"vipLevel\":\"0\",\"balance\":\"10\",\"castleLevel\":\"1\"}");
    }

    /** Pay: the server makes the order, the store answers unpaid, lua gets the failure with its code. */
    @Test
    public void payNotPaidAnswersFailure() {
        sendPay(1);
        JSONObject reply = Harness.await("Pay");
        assertFalse(reply.getBooleanValue("ret"));
        // errMsg has the form "code:message"; the store's unpaid answer maps to CODE_CANCELED.
        assertTrue(reply.getString("errMsg"), reply.getString("errMsg").startsWith(PurchaseErrorHandler.CODE_CANCELED + ":"));
        assertEquals(1, asked("/google_play/submit"));
        // Mode 1 submitted the order but never called back, so the server order stays created and
        // nothing is kept on the device.
        assertEquals("created", order().getString("status"));
        assertEquals(0, asked("/google_play/callback"));
        assertTrue(keptOrders().isEmpty());
    }

    @Test
    public void skuDetailsOfTwoIds() {
        Harness.lua("GetSkuDetail", "{\"productIds\":[\"gem_60\",\"gem_300\"]}");
        JSONObject reply = Harness.await("GetSkuDetail");
        assertTrue(reply.getBooleanValue("ret"));
        assertEquals("gem_300", reply.getJSONObject("gem_300").getString("productId"));
        assertEquals("USD", reply.getJSONObject("gem_60").getString("currencyCode"));
    }

    /** Paid (set by this test): mode 2 submits its transaction id, the server checks the store data and delivers. */
    @Test
    public void paidPurchaseIsDelivered() {
        BillingClient.paidForTests = true;
        sendPay(2);
        JSONObject reply = Harness.await("Pay");
        assertTrue(reply.toJSONString(), reply.getBooleanValue("ret"));
        assertEquals("gem_60", reply.getString("productId"));
        assertEquals(1, asked("/google_play/submitAsync"));
        assertEquals(1, asked("/google_play/callbackAsync"));
        assertEquals("delivered", order().getString("status"));
        assertTrue(order().getString("sdkOrderId").startsWith("T"));
        assertTrue(keptOrders().isEmpty());
    }

    /** Paid but refused by the server: the order is kept, CS offered, and delivered (mode 2's way) after the next role report. */
    @Test
    public void keptOrderIsDeliveredAfterRoleReport() {
        BillingClient.paidForTests = true;
        // While this key is set, the server refuses delivery with the given text, which reaches
        // lua after the code 0.
        server.state.put("purchase.maintenance", "delivery paused");
        sendPay(2);
        assertEquals("0:delivery paused", Harness.await("Pay").getString("errMsg"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The refused but paid order is kept on the device for a retry.
        assertEquals(1, keptOrders().size());
        server.state.remove("purchase.maintenance");
        reportRole();
        // Polls until the kept order is gone; the second callbackAsync is the retry that the role
        // report started.
        until(() -> keptOrders().isEmpty());
        assertEquals(2, asked("/google_play/callbackAsync"));
        assertEquals("delivered", order().getString("status"));
    }

    /** Third-party payment open for the role: Pay shows the payment page; closing it answers 20070, Google pay goes to the store. */
    @Test
    public void openThirdPaymentShowsPaymentPage() throws Exception {
        server.state.put("purchase.thirdPaymentOpen", true);
        reportRole();
        // Waits until the DAO's checkGP turns true after the report, so that the Pay below sees
        // the server's third-party setting.
        until(() -> new PurchaseOrderDao().checkGP(game));

        sendPay(1);
        // Building WebViewActivity from the intent that Harness.started() returns runs the page
        // that Pay opened; finishing it acts as the user closing it.
        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class, Harness.started()).setup();
        page.get().finish();
        page.pause().stop().destroy();
        assertTrue(Harness.await("Pay").getString("errMsg").startsWith("20070:"));

        sendPay(1);
        page = Robolectric.buildActivity(WebViewActivity.class, Harness.started()).setup();
        GlobalJSMethod sdkCtrl = (GlobalJSMethod) shadowOf(WebPagesTest.webView(page.get())).getJavascriptInterface("sdkCtrl");
        // The call runs off the main thread and is joined, and then Harness.run gives the main
        // looper time to handle what it started.
        Thread bridge = new Thread(() -> sdkCtrl.startPayPage("{\"way\":\"googlePay\"}")); // as the page's JS bridge calls it
        bridge.start();
        bridge.join();
        Harness.run(100);
        page.pause().stop().destroy();
        assertTrue(Harness.await("Pay").getString("errMsg").startsWith(PurchaseErrorHandler.CODE_CANCELED + ":"));
        // The server records that the order came through the third-party page, even though Google
        // pay was chosen there.
        assertEquals("thirdPage", order().getString("channelSource"));
    }

    /** Each store's requests go to its own endpoints, also when one business serves two stores. */
    @Test
    public void storeRequestChoice() {
        // One business class serves several stores: Huawei and Google Play each get their own
        // callback path.
        GlobalPurchaseBusinessImpl sync = new GlobalPurchaseBusinessImpl();
        assertTrue(sync.getDeliverURL(Platform.HUAWEI).endsWith("/hms/callback"));
        assertTrue(sync.getDeliverURL(Platform.GOOGLEPLAY).endsWith("/google_play/callback"));
        // The store handler sends Google Play to the async callback and OneStore to its own
        // versioned path.
        StorePurchaseHandler store = new StorePurchaseHandler();
        assertTrue(store.getDeliverURL(Platform.GOOGLEPLAY).endsWith("/google_play/callbackAsync"));
        assertTrue(store.getDeliverURL(Platform.ONESTORE).endsWith("/one_store/callback_v5"));
    }
}
