// Stand-in for the live server's live-room command (the vendor's servers are not part of this
// project): 513/22 {videotitle, videoaddress, cid, videotype} starts the channel's live with the
// push address it names and stops it when the address is empty. A start needs an rtmp address
// and the screen-live type 4 (else 400); a channel the server bars gets the code it was barred
// with (403 banned, 417 not enough, 419 under 18, 420 no real name, ...).
package server.tcp;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LiveRoomHandlers {
    /** Channels the server refuses to start, with the result it answers; set by the server's owner (a test). */
    public static final Map<Integer, Integer> barredChannels = new ConcurrentHashMap<>();
    /** Channels living now, with their push address. */
    public static final Map<Integer, String> living = new ConcurrentHashMap<>();

    public static void register(LiveTcpServer server) {
        server.on(513, 22, (session, sid, cid, request) -> {
            int channel = request.optInt("cid");
            String address = request.optString("videoaddress");
            JSONObject data = new JSONObject().put("cid", channel);
            if (address.isEmpty()) {
                living.remove(channel);
                session.reply(sid, cid, 0, "", data);
            } else if (!address.startsWith("rtmp://") || request.optInt("videotype") != 4) {
                session.reply(sid, cid, 400, "invalid video address or type", data);
            } else if (barredChannels.containsKey(channel)) {
                session.reply(sid, cid, barredChannels.get(channel), "channel barred", data);
            } else {
                living.put(channel, address);
                session.reply(sid, cid, 0, "", data.put("videoaddress", address).put("videotitle", request.optString("videotitle")));
            }
        });
    }
}
