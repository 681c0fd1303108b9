/* Part of the stand-in for the game's server (see GameServer): the web endpoints. */
package gameserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's pages (user center, FAQ, payment, user info, popup, notice, review: small HTML calling
 * window.sdkCtrl, built from the query sent) and the web/float requests: "river_sdk/execute" (the
 * float menu with red points, clear_red_point remembered per user, fb_share rewarding a role once),
 * "webview_op/pull" (the preload list; state "web.preload" 0 turns it off), "add_server" (roles
 * entered, per uid) and "ps.gif" (clicks).
 */
final class WebEndpoints {

    private static final String[][] MENU = {
            {"cfg-user-center", "user_center", "User center", ""},
            {"cfg-support", "support", "Customer service", ""},
            {"cfg-news", "custom", "News", "notice?id=news"},
    };

    private WebEndpoints() {
    }

    static void register(GameServer server) {
        server.state.put("web.cleared", ConcurrentHashMap.newKeySet());
        server.state.put("web.shared", ConcurrentHashMap.newKeySet());
        server.state.put("web.roles", new ConcurrentHashMap<String, List<String>>());
        server.state.put("web.clicks", new CopyOnWriteArrayList<String>());
        server.register("river_sdk/execute", WebEndpoints::execute);
        server.register("webview_op/pull", WebEndpoints::pull);
        server.register("add_server", WebEndpoints::addServer);
        server.register("ps.gif", WebEndpoints::click);
        server.register("static/sdk.css", (p, s) -> "body{font-family:sans-serif;margin:12px}button{margin:4px}");
        server.register("user_center", (p, s) -> page("User center", "<p>uid: " + esc(p.get("uid")) + " role: " + esc(p.get("roleId"))
                + "</p>" + button("Copy uid", "copyText", "{content:'" + js(p.get("uid")) + "'}")
                + button("Bind Facebook", "bindAccount", "{type:'fb',callback:'show'}")
                + button("Switch to Google", "switchAccount", "{type:'gp',callback:'show'}")
                + button("Hide title", "hideNavigationView", "{callback:'show'}")
                + button("FAQ", "openWebView", "{url:'" + s.baseUrl() + "faq',appendParams:1}")
                + button("Log out", "logout", "{}") + button("Close", "closeWebview", "{}"),
                "initPageInfo", "{callback:'show'}"));
        server.register("faq", (p, s) -> page("FAQ", "<p>Questions for game " + esc(p.get("gameId")) + " (" + esc(p.get("lang"))
                + ")</p>" + button("Copy mail", "copyText", "{content:'help@game.invalid'}")
                + button("Mark read", "pushOpStack", "{op:'faq_read'}") + button("Close", "closeWebview", "{}"),
                "trackLoadTime", "{time:'0'}"));
        server.register("payment", (p, s) -> page("Payment", button("Google Play", "startPayPage", "{way:'googlePay'}")
                + button("Other", "trackSelectThird", "{}") + button("Paid elsewhere", "changeStoreStatus", "{status:'1'}")
                + button("Close", "closeWebview", "{}"), "trackEvent", "{eventName:'payment_page',eventKey:'show',eventValue:{}}"));
        server.register("user_info", (p, s) -> page("Your details", "<input id='name'>"
                + button("Done", "improveUserInfoSuccess", "{}"), "initPageInfo", "{callback:'show'}"));
        server.register("popup", (p, s) -> page("News " + esc(p.get("id")), button("Hide 7 days", "hideWindowWithinDays",
                "{checked:1,days:7,popupIds:'" + js(p.get("id")) + "',popupEvent:'enterServer'}")
                + button("Visit", "notifyVisit", "{popupId:'" + js(p.get("id")) + "'}")
                + button("Share", "share", "{type:'fb',callback:'show',title:'News',url:'" + s.baseUrl() + "notice'}")
                + button("Close", "closeWebview", "{}"), "initPopupInfo", "{callback:'show'}"));
        server.register("notice", (p, s) -> page("Notice " + esc(p.get("id")), "<p>" + esc(p.toString()) + "</p>"
                + button("Open in browser", "openBrowser", "{url:'" + s.baseUrl() + "notice'}")
                + button("Close", "closeWebview", "{}"), "notifyVisit", "{page:'notice'}"));
        server.register("privacy", (p, s) -> page("Privacy (" + esc(p.get("language")) + ")",
                "<p>What the game keeps about you and why.</p>", "trackEvent", "{eventName:'privacy_page',eventKey:'show',eventValue:{}}"));
        server.register("review", (p, s) -> page("Review", "<p>Rate game " + esc(p.get("pid")) + "</p>"
                + button("Close", "closeWebview", "{}"), "trackEvent", "{eventName:'review_page',eventKey:'show',eventValue:{}}"));
    }

    /** A page whose buttons call sdkCtrl; onLoad runs once it loads; show() prints answers. */
    private static String page(String title, String body, String onLoad, String onLoadArg) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + title + "</title>"
                + "<link rel='stylesheet' href='static/sdk.css'></head><body><h3>" + title + "</h3>" + body
                + "<pre id='out'></pre><script>function show(s){document.getElementById('out').textContent=s}"
                + "window.onload=function(){sdkCtrl." + onLoad + "(JSON.stringify(" + onLoadArg + "))}</script></body></html>";
    }

    private static String button(String label, String method, String arg) {
        return "<button onclick=\"sdkCtrl." + method + "(JSON.stringify(" + arg + "))\">" + label + "</button>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static String js(String s) {
        return s == null ? "" : s.replaceAll("[^A-Za-z0-9_.@-]", "");
    }

    @SuppressWarnings("unchecked")
    private static Object execute(Map<String, String> p, GameServer s) {
        String action = p.get("action");
        JSONObject params = p.get("params") == null ? new JSONObject() : JSON.parseObject(p.get("params"));
        String user = p.get("game_id") + "/" + params.getString("user");
        Set<String> cleared = (Set<String>) s.state.get("web.cleared");
        JSONObject data = new JSONObject(true);
        switch (String.valueOf(action)) {
            case "get_sdk_param":
                JSONArray menu = new JSONArray();
                for (String[] m : MENU) {
                    JSONObject item = new JSONObject(true);
                    item.put("CONFIG_ID", m[0]);
                    item.put("FUNCTION_TYPE", m[1]);
                    item.put("FUNCTION_LANG_NAME_CHOOSE", m[2]);
                    item.put("FUNCTION_URL", m[3].isEmpty() ? "" : s.baseUrl() + m[3]);
                    item.put("FUNCTION_ICON", "");
                    item.put("HAS_RED_POINT", cleared.contains(user + "/" + m[0]) ? "0" : "1");
                    menu.add(item);
                }
                data.put("MENU_LIST", menu);
                data.put("role_id", params.getString("role_id"));
                return GameServer.ok(data);
            case "clear_red_point":
                String configId = params.getString("config_id");
                boolean known = false;
                for (String[] m : MENU) {
                    known |= m[0].equals(configId);
                }
                if (!known) {
                    return GameServer.fail(404, "no such menu item: " + configId);
                }
                data.put("config_id", configId);
                data.put("cleared", cleared.add(user + "/" + configId) ? 1 : 0);
                return GameServer.ok(data);
            case "fb_share":
                String role = params.getString("sid") + "/" + params.getString("role_id");
                if (params.getString("role_id") == null || params.getString("role_id").isEmpty()) {
                    return GameServer.fail(400, "role_id is required");
                }
                boolean first = ((Set<String>) s.state.get("web.shared")).add(user + "/" + role);
                data.put("rewarded", first ? 1 : 0);
                data.put("award", first ? "gems x 50 for " + params.getString("role_name") : "");
                return GameServer.ok(data);
            default:
                return GameServer.fail(400, "unknown action: " + action);
        }
    }

    private static Object pull(Map<String, String> p, GameServer s) {
        JSONObject data = new JSONObject(true);
        data.put("preload", s.state.getOrDefault("web.preload", 1));
        data.put("htmls", JSONArray.parseArray("[\"/faq\",\"/notice\"]"));
        JSONObject css = new JSONObject();
        css.put("url", s.baseUrl() + "static/sdk.css");
        JSONArray lists = new JSONArray();
        lists.add(css);
        data.put("lists", lists);
        return GameServer.ok(data);
    }

    @SuppressWarnings("unchecked")
    private static Object addServer(Map<String, String> p, GameServer s) {
        String serverCode = p.get("server_code");
        String roleId = p.get("role_id");
        if (serverCode == null || serverCode.isEmpty() || roleId == null || roleId.isEmpty()) {
            return GameServer.fail(400, "server_code and role_id are required");
        }
        List<String> roles = ((Map<String, List<String>>) s.state.get("web.roles"))
                .computeIfAbsent(String.valueOf(p.get("uid")), k -> new CopyOnWriteArrayList<>());
        String role = serverCode + "/" + roleId;
        if (!roles.contains(role)) {
            roles.add(role);
        }
        JSONObject data = new JSONObject(true);
        data.put("server_code", serverCode);
        data.put("role_id", roleId);
        data.put("roles", roles.size());
        return GameServer.ok(data);
    }

    @SuppressWarnings("unchecked")
    private static Object click(Map<String, String> p, GameServer s) {
        List<String> clicks = (List<String>) s.state.get("web.clicks");
        clicks.add(p.get("ext") + "/" + p.get("e2") + "/" + p.get("e1"));
        JSONObject data = new JSONObject(true);
        data.put("clicks", clicks.size());
        return GameServer.ok(data);
    }
}
