package server.http;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

/**
 * Stands in for the live api host's endpoints behind the live SDK's screens: the settings screen's
 * game banner (/live/game), the end screen's live-time report (/live/time), the title's
 * sensitive-word query (/word_query) and the room's gift config (/live/gift_config).
 * Each answers from what was sent and from the state this server keeps (games, words, gifts,
 * the live time each uid reported), which a test may change through {@link #of}.
 */
public class LiveScreenEndpoints {

    private static final Map<LiveHttpServer, LiveScreenEndpoints> ALL = Collections.synchronizedMap(new WeakHashMap<LiveHttpServer, LiveScreenEndpoints>());

    /** Game id to the title of its settings banner. */
    public final Map<String, String> games = new ConcurrentHashMap<>();
    /** Words a title may not hold. */
    public final Set<String> sensitiveWords = ConcurrentHashMap.newKeySet();
    /** Gift config entries (saleid, gift_id, gametype, name, picUrl, price in 1/1000). */
    public final List<JsonObject> gifts = new CopyOnWriteArrayList<>();
    /** Live seconds last reported by each uid. */
    public final Map<String, Integer> liveSeconds = new ConcurrentHashMap<>();
    /** C-tickets earned per whole minute of live. */
    public volatile int ticketsPerMinute = 1;

    public static void register(LiveHttpServer server) {
        LiveScreenEndpoints endpoints = new LiveScreenEndpoints();
        endpoints.games.put("4", "4 live week");
        Collections.addAll(endpoints.sensitiveWords, "gamble", "cheat");
        endpoints.gifts.add(gift(1001, 1, "4", "flower", 100));
        endpoints.gifts.add(gift(1002, 2, "4", "rocket", 2000));
        ALL.put(server, endpoints);
        server.register("/live/game", endpoints::game);
        server.register("/live/time", endpoints::liveTime);
        server.register("/word_query", endpoints::wordQuery);
        server.register("/live/gift_config", endpoints::giftConfig);
    }

    /** The screen endpoints' state of a server. */
    public static LiveScreenEndpoints of(LiveHttpServer server) {
        return ALL.get(server);
    }

    public static JsonObject gift(int saleid, int giftId, String gametype, String name, int price) {
        JsonObject gift = new JsonObject();
        gift.addProperty("saleid", saleid);
        gift.addProperty("gift_id", giftId);
        gift.addProperty("gametype", gametype);
        gift.addProperty("name", name);
        gift.addProperty("picUrl", "http://img.example/gift/" + saleid + ".png");
        gift.addProperty("price", price);
        return gift;
    }

    /** gameid: a known game gets its banner (page, title); others "game_not_found". */
    LiveHttpServer.Reply game(LiveHttpServer.Request request, LiveHttpServer server) {
        String gameId = request.param("gameid");
        String title = games.get(gameId);
        if (title == null) return LiveHttpServer.Reply.code(200, "game_not_found", null);
        JsonObject data = new JsonObject();
        data.addProperty("banner_url", server.baseUrl() + "/files/banner-" + gameId + ".html");
        data.addProperty("banner_title", title);
        data.addProperty("banner_pic", "");
        return LiveHttpServer.Reply.code(200, "ok", data);
    }

    /** uid and live_time (seconds): kept for the uid; answers the C-tickets for the whole minutes. */
    LiveHttpServer.Reply liveTime(LiveHttpServer.Request request, LiveHttpServer server) {
        String uid = request.param("uid");
        int seconds;
        try {
            seconds = Integer.parseInt(request.param("live_time"));
        } catch (NumberFormatException e) {
            return LiveHttpServer.Reply.code(400, "bad_live_time", null);
        }
        if (uid.isEmpty() || seconds <= 0) return LiveHttpServer.Reply.code(400, "bad_request", null);
        liveSeconds.put(uid, seconds);
        JsonObject data = new JsonObject();
        data.addProperty("uid", uid);
        data.addProperty("live_time", seconds);
        data.addProperty("cticket", seconds / 60 * ticketsPerMinute);
        return LiveHttpServer.Reply.code(200, "ok", data);
    }

    /** word: code 0 and msg "ok" when it holds no sensitive word, else code 1 naming the word. */
    LiveHttpServer.Reply wordQuery(LiveHttpServer.Request request, LiveHttpServer server) {
        String word = request.param("word");
        JsonObject json = new JsonObject();
        if (word.isEmpty()) {
            json.addProperty("code", 2);
            json.addProperty("msg", "empty word");
            return LiveHttpServer.Reply.json(200, json);
        }
        for (String bad : sensitiveWords) {
            if (word.toLowerCase().contains(bad)) {
                json.addProperty("code", 1);
                json.addProperty("msg", "sensitive word: " + bad);
                return LiveHttpServer.Reply.json(200, json);
            }
        }
        json.addProperty("code", 0);
        json.addProperty("msg", "ok");
        return LiveHttpServer.Reply.json(200, json);
    }

    /** The gift list this server holds. */
    LiveHttpServer.Reply giftConfig(LiveHttpServer.Request request, LiveHttpServer server) {
        JsonArray list = new JsonArray();
        for (JsonObject gift : gifts) list.add(gift);
        JsonObject json = new JsonObject();
        json.addProperty("code", "ok");
        json.add("data", list);
        return LiveHttpServer.Reply.json(200, json);
    }
}
