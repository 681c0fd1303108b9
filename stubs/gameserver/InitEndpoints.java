/* Part of the stand-in for the game's server (see GameServer): the init endpoints. */
package gameserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * "sdkInit" answers the SDK init: the game's pid (or game_id)/gid/ptCode and the device echoed,
 * whether the device is new, the privacy rules (state "init.RULE_STYLE" / "init.CUSTOM_DIALOG", 0 when unset)
 * and SDK_LOG, the log the SDK is to report. "sdkInit/enterServer" answers a role entering a
 * server: the float view (riverSdk), a welcome popup the first time the role enters that server
 * (sdkPopup) and the review ask (appScore) until the device says it has shown it.
 */
final class InitEndpoints {

    private InitEndpoints() {
    }

    static void register(GameServer server) {
        server.state.put("init.devices", ConcurrentHashMap.newKeySet());
        server.state.put("init.roles", new ConcurrentHashMap<String, String>());
        server.register("sdkInit", InitEndpoints::sdkInit);
        server.register("sdkInit/enterServer", InitEndpoints::enterServer);
    }

    @SuppressWarnings("unchecked")
    private static Object sdkInit(Map<String, String> p, GameServer s) {
        String pid = empty(p.get("pid")) ? p.get("game_id") : p.get("pid");
        if (empty(pid)) {
            return GameServer.fail(400, "pid is required");
        }
        String device = p.get("device");
        boolean newDevice = !empty(device) && ((Set<String>) s.state.get("init.devices")).add(pid + "/" + device);
        JSONObject data = echo(p);
        data.put("pid", pid);
        data.put("newDevice", newDevice ? 1 : 0);
        data.put("RULE_STYLE", s.state.getOrDefault("init.RULE_STYLE", 0));
        data.put("CUSTOM_DIALOG", s.state.getOrDefault("init.CUSTOM_DIALOG", 0));
        JSONObject log = new JSONObject(true);
        log.put("logId", s.newId("log"));
        log.put("reason", newDevice ? "install" : "launch");
        data.put("SDK_LOG", log);
        return GameServer.ok(data);
    }

    @SuppressWarnings("unchecked")
    private static Object enterServer(Map<String, String> p, GameServer s) {
        String pid = p.get("pid");
        String serverId = p.get("serverId");
        String roleId = p.get("roleId");
        if (empty(pid) || empty(serverId) || empty(roleId)) {
            return GameServer.fail(400, "pid, serverId and roleId are required");
        }
        Map<String, String> roles = (Map<String, String>) s.state.get("init.roles");
        boolean firstEntry = roles.put(pid + "/" + serverId + "/" + roleId, String.valueOf(p.get("roleLevel"))) == null;
        JSONObject data = echo(p);

        JSONObject floatView = new JSONObject(true);
        floatView.put("FLOAT_SWITCH", 1);
        data.put("riverSdk", floatView);

        JSONArray popups = new JSONArray();
        if (firstEntry) {
            JSONObject popup = new JSONObject(true);
            String id = "welcome-" + serverId + "-" + roleId;
            popup.put("popupId", id);
            popup.put("popupLink", s.baseUrl() + "popup?id=" + id);
            popup.put("popupEvent", "enterServer");
            popup.put("showType", 1);
            popups.add(popup);
        }
        JSONObject popup = new JSONObject(true);
        popup.put("popups", popups);
        data.put("sdkPopup", popup);

        String scoreId = "appScore-" + pid + "-1";
        if (!scoreId.equals(p.get("appScoreShown"))) {
            JSONObject score = new JSONObject(true);
            score.put("id", scoreId);
            score.put("eventName", "level_up");
            score.put("eventValue", "10");
            score.put("content", "Enjoying the game? Tell us in a review.");
            score.put("btnText", "Review");
            score.put("url", s.baseUrl() + "review?pid=" + pid);
            data.put("appScore", score);
        }
        return GameServer.ok(data);
    }

    private static JSONObject echo(Map<String, String> p) {
        JSONObject data = new JSONObject(true);
        for (String key : new String[]{"pid", "gid", "ptCode", "device"}) {
            data.put(key, p.get(key));
        }
        return data;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
