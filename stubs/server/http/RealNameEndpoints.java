// Stand-in for the live api host's real-name agreement service (the vendor's servers are not part
// of this project). /realname/simple answers the agreement state of the uid that the Bearer JWT
// names: {can_live, signed, upgrade}, unsigned until that uid signs. /realname/agreement is the
// agreement's plain page; /realname/agreement/sign marks the uid signed and answers {signed}.
// Both JSON calls need the JWT (LiveHttpServer.protect). Signed uids are kept per server.
package server.http;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class RealNameEndpoints {
    /** The uids that signed the agreement, per server. */
    public static final Map<LiveHttpServer, Set<String>> signed = new ConcurrentHashMap<>();

    public static void register(LiveHttpServer server) {
        server.register("/realname/simple", LiveHttpServer.protect(RealNameEndpoints::simple));
        server.register("/realname/agreement", RealNameEndpoints::page);
        server.register("/realname/agreement/sign", LiveHttpServer.protect(RealNameEndpoints::sign));
    }

    public static Set<String> signedOf(LiveHttpServer server) {
        return signed.computeIfAbsent(server, s -> ConcurrentHashMap.newKeySet());
    }

    static LiveHttpServer.Reply simple(LiveHttpServer.Request request, LiveHttpServer server) {
        boolean done = signedOf(server).contains(LiveHttpServer.jwtUid(request, server));
        JsonObject data = new JsonObject();
        data.addProperty("can_live", done);
        data.addProperty("signed", done);
        data.addProperty("upgrade", false);
        return LiveHttpServer.Reply.code(200, "ok", data);
    }

    static LiveHttpServer.Reply page(LiveHttpServer.Request request, LiveHttpServer server) {
        String html = "<html><body><h1>Live agreement</h1><p>Placeholder text of the live agreement.</p></body></html>";
        return new LiveHttpServer.Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static LiveHttpServer.Reply sign(LiveHttpServer.Request request, LiveHttpServer server) {
        signedOf(server).add(LiveHttpServer.jwtUid(request, server));
        JsonObject data = new JsonObject();
        data.addProperty("signed", true);
        return LiveHttpServer.Reply.code(200, "ok", data);
    }
}
