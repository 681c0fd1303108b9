/* Part of the stand-in for the game's server (see GameServer): the purchase endpoints. */
package gameserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * "isMobileOpen2" answers result 1 (third-party payment open for the role) while state
 * "purchase.thirdPaymentOpen" is true, else result 0. Each store's "submit" makes an order, kept in
 * state "purchase.orders" (order id -> order); "submitAsync" also keeps the SDK's sdkOrderId. Each
 * "callback" delivers an order: it must exist, the store data must carry the store's signature
 * (the billing stand-ins sign with the hex hash of the data), name the order as developer payload
 * and the order's product, be paid (purchaseState 0) and, for "callbackAsync", give the order's
 * sdkOrderId. An order delivered before is answered again as delivered ("repeat" 1). While state
 * "purchase.maintenance" holds a message, deliveries are refused with it.
 */
final class PurchaseEndpoints {

    private PurchaseEndpoints() {
    }

    static void register(GameServer server) {
        server.state.put("purchase.orders", new ConcurrentHashMap<String, JSONObject>());
        server.register("isMobileOpen2", (p, s) -> Boolean.TRUE.equals(s.state.get("purchase.thirdPaymentOpen"))
                ? GameServer.ok(new JSONObject()) : GameServer.fail(0, "third-party payment is closed"));
        server.register("google_play/submit", (p, s) -> submit(s, "GP", p, false));
        server.register("google_play/submitAsync", (p, s) -> submit(s, "GP", p, true));
        server.register("hms/submit", (p, s) -> submit(s, "HW", p, false));
        server.register("one_store/submit", (p, s) -> submit(s, "OS", p, false));
        server.register("google_play/callback", (p, s) -> deliver(s, p, p.get("purchaseData"), false));
        server.register("google_play/callbackAsync", (p, s) -> deliver(s, p, p.get("purchaseData"), true));
        server.register("hms/callback", (p, s) -> deliver(s, p, p.get("purchaseData"), false));
        server.register("one_store/callback_v5", (p, s) -> deliver(s, p, p.get("txid"), false));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, JSONObject> orders(GameServer s) {
        return (Map<String, JSONObject>) s.state.get("purchase.orders");
    }

    private static boolean empty(String v) {
        return v == null || v.isEmpty();
    }

    private static Object submit(GameServer s, String store, Map<String, String> p, boolean async) {
        if (empty(p.get("productId")) || empty(p.get("gameId")) || empty(p.get("sign")) || async && empty(p.get("sdkOrderId"))) {
            return GameServer.fail(400, async ? "productId, gameId, sign and sdkOrderId are required"
                    : "productId, gameId and sign are required");
        }
        JSONObject order = new JSONObject(true);
        order.put("orderId", s.newId(store));
        for (String key : new String[]{"productId", "sdkOrderId", "userId", "serverId", "roleId", "cpOrderId", "channelSource", "localMoney", "localCurrency"}) {
            order.put(key, p.get(key));
        }
        order.put("status", "created");
        orders(s).put(order.getString("orderId"), order);
        JSONObject data = new JSONObject(true);
        data.put("orderId", order.getString("orderId"));
        return GameServer.ok(data);
    }

    private static synchronized Object deliver(GameServer s, Map<String, String> p, String purchaseData, boolean async) {
        if (s.state.containsKey("purchase.maintenance")) {
            return GameServer.fail(503, String.valueOf(s.state.get("purchase.maintenance")));
        }
        JSONObject order = p.get("orderId") == null ? null : orders(s).get(p.get("orderId"));
        if (order == null) {
            return GameServer.fail(404, "no such order: " + p.get("orderId"));
        }
        if (empty(purchaseData) || !Integer.toHexString(purchaseData.hashCode()).equals(p.get("dataSignature"))) {
            return GameServer.fail(403, "store data not signed by the store");
        }
        JSONObject paid = JSON.parseObject(purchaseData);
        if (!order.getString("orderId").equals(paid.getString("developerPayload"))
                || !order.getString("productId").equals(paid.getString("productId"))
                || paid.getIntValue("purchaseState") != 0
                || async && !order.getString("sdkOrderId").equals(p.get("sdkOrderId"))) {
            return GameServer.fail(409, "store data does not match the order");
        }
        JSONObject data = new JSONObject(true);
        data.put("orderId", order.getString("orderId"));
        data.put("productId", order.getString("productId"));
        data.put("amount", order.getString("localMoney"));
        data.put("currency", order.getString("localCurrency"));
        data.put("repeat", "delivered".equals(order.getString("status")) ? 1 : 0);
        order.put("status", "delivered");
        return GameServer.ok(data);
    }
}
