/* Part of the stand-in for the game's server (see GameServer): the track endpoints. */
package gameserver;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class TrackEndpoints {

    private TrackEndpoints() {
    }

    @SuppressWarnings("unchecked")
    static void register(GameServer server) {
        server.state.put("track.installs", new ConcurrentHashMap<String, String>());
        server.state.put("track.sdkLogs", new CopyOnWriteArrayList<Map<String, String>>());
        // The install's ad channel data: the first report of an afid marks the install.
        server.register("install_info", (p, s) -> {
            String afid = p.get("afid");
            if (afid == null || afid.isEmpty() || p.get("sign") == null || p.get("sign").isEmpty()) {
                return GameServer.fail(400, "afid and sign are required");
            }
            Map<String, String> installs = (Map<String, String>) s.state.get("track.installs");
            String stamp = p.get("timeStamp") == null ? "" : p.get("timeStamp");
            String installTime = installs.putIfAbsent(afid, stamp);
            JSONObject data = new JSONObject(true);
            data.put("afid", afid);
            data.put("gameCode", p.get("gameCode"));
            data.put("media_source", "organic");
            data.put("install_time", installTime == null ? stamp : installTime);
            data.put("is_first_launch", installTime == null ? "1" : "0");
            return GameServer.ok(data);
        });
        // The SDK's log reports: kept in order, answered with how many this game has sent.
        server.register("sdk_log", (p, s) -> {
            List<Map<String, String>> logs = (List<Map<String, String>>) s.state.get("track.sdkLogs");
            logs.add(p);
            long count = logs.stream().filter(l -> String.valueOf(l.get("gameId")).equals(String.valueOf(p.get("gameId")))).count();
            JSONObject data = new JSONObject(true);
            data.put("received", count);
            return GameServer.ok(data);
        });
    }
}
