// Stand-in for the live server's cover service (the vendor's servers are not part of this
// project): POST /updatecover, multipart token, uid and file. The file must decode as a JPEG
// (else 400); the token must be the user token the TCP server issued to the uid (userTokens),
// else 403. An accepted cover is kept per uid in covers.
package server.http;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class LiveRoomEndpoints {
    /** The last accepted cover (JPEG bytes) of each uid, per server. */
    public static final Map<LiveHttpServer, Map<String, byte[]>> covers = new ConcurrentHashMap<>();

    public static void register(LiveHttpServer server) {
        server.register("/updatecover", LiveRoomEndpoints::updateCover);
    }

    public static Map<String, byte[]> coversOf(LiveHttpServer server) {
        return covers.computeIfAbsent(server, s -> new ConcurrentHashMap<>());
    }

    static LiveHttpServer.Reply updateCover(LiveHttpServer.Request request, LiveHttpServer server) throws Exception {
        Map<String, byte[]> parts = multipart(request);
        byte[] file = parts.get("file");
        if (!parts.containsKey("token") || !parts.containsKey("uid") || file == null) {
            return LiveHttpServer.Reply.code(400, "MISSING_FIELD", null);
        }
        String uid = new String(parts.get("uid"), StandardCharsets.UTF_8);
        String token = new String(parts.get("token"), StandardCharsets.UTF_8);
        String known = server.userTokens.apply(uid);
        if (known == null || !known.equals(token)) {
            return LiveHttpServer.Reply.code(403, "INVALID_TOKEN", null);
        }
        boolean jpeg = file.length > 2 && (file[0] & 0xff) == 0xff && (file[1] & 0xff) == 0xd8;
        if (!jpeg || ImageIO.read(new ByteArrayInputStream(file)) == null) {
            return LiveHttpServer.Reply.code(400, "NOT_A_JPEG", null);
        }
        coversOf(server).put(uid, file);
        return LiveHttpServer.Reply.code(200, "OK", null);
    }

    /** The parts of a multipart/form-data body by name. */
    static Map<String, byte[]> multipart(LiveHttpServer.Request request) {
        Map<String, byte[]> parts = new HashMap<>();
        String type = request.headers.getOrDefault("content-type", "");
        int at = type.indexOf("boundary=");
        if (at < 0 || request.body == null) return parts;
        byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        String body = new String(request.body, StandardCharsets.ISO_8859_1); // one char per byte
        String sep = new String(boundary, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(sep))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) continue;
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            parts.put(key, value.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }
}
