/* Part of the stand-in for the game's server (see GameServer): the login and account-bind endpoints. */
package gameserver;

import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Users live in state "login.users" (UID -> user) and each way in to one in "login.ways"
 * ("guest:<loginId>", "gp:<account>", ... -> UID). A guest login is keyed by the device's loginId; a
 * platform login by the account its token names (the sign-in stand-ins make tokens "<account>.<nonce>").
 * A way not seen yet makes a new user. Every login hands out a new GAME_TOKEN, which bind and unbind
 * must show. "migrate_code" moves a device's guest login to the user owning that code and password.
 * While state "login.maintenance" holds a message, guest and platform logins are refused with it.
 * A platform token is good for one login: one seen before is refused with ERROR_CODE 1, which asks
 * the SDK to sign in with the platform again.
 */
final class LoginEndpoints {

    /** Platform code (as the SDK sends it) -> prefix of its bind fields in the answers. */
    private static final String[][] PLATFORMS = {{"gp", "GP"}, {"fb", "FB"}, {"tw", "TW"}, {"ln", "LINE"}, {"nv", "NAVER"}, {"hw", "HW"}};

    private LoginEndpoints() {
    }

    static void register(GameServer server) {
        server.state.put("login.users", new ConcurrentHashMap<String, JSONObject>());
        server.state.put("login.ways", new ConcurrentHashMap<String, String>());
        server.state.put("login.tokens", ConcurrentHashMap.newKeySet());
        server.register("direct_login", (p, s) -> login(s, "guest", p.get("loginId"), p));
        server.register("google/sdk_login", (p, s) -> login(s, "gp", p.get("idToken"), p));
        server.register("facebook/sdk_login", (p, s) -> login(s, "fb", p.get("accessToken"), p));
        server.register("twitter/sdk_login", (p, s) -> login(s, "tw", p.get("authToken"), p));
        server.register("line/sdk_login", (p, s) -> login(s, "ln", p.get("accessToken"), p));
        server.register("naver/sdk_login", (p, s) -> login(s, "nv", p.get("accessToken"), p));
        server.register("hw_login/sdk_login", (p, s) -> p.get("playerId") != null && p.get("playerId").equals(owner(p.get("playerSign")))
                ? login(s, "hw", p.get("playerSign"), p) : GameServer.fail(401, "player sign does not match the player"));
        server.register("migrate_code", LoginEndpoints::migrate);
        server.register("/bind", (p, s) -> bind(s, p, true));
        server.register("/unbind", (p, s) -> bind(s, p, false));
    }

    /** The account a stand-in token names: the text before its first ".". */
    private static String owner(String token) {
        return token == null || token.indexOf('.') <= 0 ? null : token.substring(0, token.indexOf('.'));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, JSONObject> users(GameServer s) {
        return (Map<String, JSONObject>) s.state.get("login.users");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> ways(GameServer s) {
        return (Map<String, String>) s.state.get("login.ways");
    }

    /** A guest login by the device's loginId, a platform's by its token. */
    @SuppressWarnings("unchecked")
    private static synchronized Object login(GameServer s, String platform, String token, Map<String, String> p) {
        if (s.state.containsKey("login.maintenance")) {
            return GameServer.fail(503, String.valueOf(s.state.get("login.maintenance")));
        }
        String account = "guest".equals(platform) ? token : owner(token);
        if (account == null || account.isEmpty()) {
            return GameServer.fail(400, "no account in the " + platform + " login");
        }
        if (!"guest".equals(platform) && !((Set<String>) s.state.get("login.tokens")).add(token)) {
            JSONObject again = GameServer.fail(401, "the " + platform + " token was used before: sign in again");
            again.put("data", new JSONObject(Collections.<String, Object>singletonMap("ERROR_CODE", "1")));
            return again;
        }
        String uid = ways(s).get(platform + ":" + account);
        boolean first = uid == null;
        if (first) {
            uid = s.newId("");
            JSONObject user = new JSONObject(true);
            user.put("UID", uid);
            user.put("LOGIN_ACCOUNT", platform + "_" + uid);
            user.put("DISPLAY_NAME", "Player " + uid);
            user.put("MIGRATE_CODE", s.newId("MG"));
            user.put("MIGRATE_PW", String.valueOf(100000 + new Random().nextInt(900000)));
            user.put("binds", new JSONObject());
            users(s).put(uid, user);
            addWay(s, user, platform, account);
        }
        return answer(s, users(s).get(uid), first, p.get("gameId"));
    }

    private static void addWay(GameServer s, JSONObject user, String platform, String account) {
        ways(s).put(platform + ":" + account, user.getString("UID"));
        if (!"guest".equals(platform)) {
            user.getJSONObject("binds").put(platform, account);
        }
    }

    /** The user's login answer: a new GAME_TOKEN and session, and the binds. */
    private static JSONObject answer(GameServer s, JSONObject user, boolean first, String gameId) {
        user.put("GAME_TOKEN", s.newId("gt") + Long.toHexString(System.nanoTime()));
        JSONObject data = binds(user);
        data.put("UID", user.getString("UID"));
        data.put("GAME_TOKEN", user.getString("GAME_TOKEN"));
        data.put("LOGIN_TOKEN", s.newId("lt"));
        data.put("SESSION_KEY", s.newId("sk"));
        data.put("TIMESTAMP", String.valueOf(System.currentTimeMillis() / 1000));
        data.put("LOGIN_ACCOUNT", user.getString("LOGIN_ACCOUNT"));
        data.put("DISPLAY_NAME", user.getString("DISPLAY_NAME"));
        data.put("MIGRATE_CODE", user.getString("MIGRATE_CODE"));
        data.put("SID", s.newId("sid"));
        data.put("PID", gameId);
        data.put("FIRST_PLAY", first ? "1" : "0");
        data.put("NEED_COMPLETE", "0");
        data.put("IS_UPGRADE", "0");
        return GameServer.ok(data);
    }

    private static JSONObject binds(JSONObject user) {
        JSONObject binds = user.getJSONObject("binds");
        JSONObject data = new JSONObject(true);
        for (String[] platform : PLATFORMS) {
            String account = binds.getString(platform[0]);
            String prefix = "HW".equals(platform[1]) ? "HUAWEI" : platform[1];
            data.put("IS_BIND_" + platform[1], account == null ? "0" : "1");
            data.put(prefix + "_NAME", account == null ? "" : platform[0] + " " + account);
            data.put(prefix + "_ACCOUNT", account == null ? "" : account);
        }
        return data;
    }

    private static synchronized Object migrate(Map<String, String> p, GameServer s) {
        for (JSONObject user : users(s).values()) {
            if (user.getString("MIGRATE_CODE").equals(p.get("code")) && user.getString("MIGRATE_PW").equals(p.get("pw"))) {
                if (p.get("loginId") != null && !p.get("loginId").isEmpty()) {
                    addWay(s, user, "guest", p.get("loginId"));
                }
                return answer(s, user, false, p.get("gameId"));
            }
        }
        return GameServer.fail(404, "wrong migrate code or password");
    }

    /** Binds the account the token names to the user (or unbinds the user's account of that platform). */
    private static synchronized Object bind(GameServer s, Map<String, String> p, boolean bind) {
        JSONObject user = users(s).get(String.valueOf(p.get("uid")));
        if (user == null || !user.getString("GAME_TOKEN").equals(p.get("gameToken"))) {
            return GameServer.fail(401, "not logged in");
        }
        String platform = p.get("bindType");
        String old = user.getJSONObject("binds").getString(platform);
        String account = owner(p.get("accessToken"));
        if (bind) {
            String holder = account == null ? null : ways(s).get(platform + ":" + account);
            if (account == null || holder != null && !holder.equals(user.getString("UID"))) {
                return GameServer.fail(409, account == null ? "no account to bind" : "the account is bound to another user");
            }
        }
        if (old != null) {
            ways(s).remove(platform + ":" + old);
            user.getJSONObject("binds").remove(platform);
        }
        if (bind) {
            addWay(s, user, platform, account);
        }
        JSONObject data = binds(user);
        data.put("SID", s.newId("sid"));
        data.put("PID", p.get("gameId"));
        JSONObject answer = GameServer.ok(data);
        answer.put("msg", bind ? "bound" : "unbound");
        return answer;
    }
}
