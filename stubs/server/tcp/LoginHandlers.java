// Stand-in for the live SDK server's account part (login, logout, user info, follower count, user
// token; the vendor's servers are not part of this project). Each server keeps its own accounts:
// a test or the start adds them with addAccount(ticket, ...), as the sign-in service would issue a
// ticket for a user. Rules:
// - 2/1 login: {"mpay_ticket"} (type 200) or {"urs","token"} (type 100, credential "urs:token").
//   Empty credential: 1 "empty ticket"; expired (expire()): 4100; unknown: 412; else 0 with the
//   account (uid, eid, "2" = cid, "4" = account) and the connection counts as logged in.
//   holdLogins(n) leaves the next n logins unanswered (a slow server).
// - 6144/8 logout: 0 when the connection was logged in, else 1.
// - 6144/13 user info {"uid"}: 0 with the account's profile, 1 for an unknown uid.
// - 40962/3 follower count {"uid"}: 0 with uid and follower_num, 1 for an unknown uid.
// - 3/28 user token: 0 with a new token for the logged-in user (userToken(uid) reads it back for
//   the JWT service), 1 when the connection is not logged in.
// The client reads these replies' fields at the top level of the JSON, so they stand both there
// and under "data". kickOut(uid) pushes 6144/20 to the user's connections.
package server.tcp;

import org.json.JSONObject;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class LoginHandlers {
    private static final Map<LiveTcpServer, LoginHandlers> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    private final Map<String, JSONObject> accounts = new ConcurrentHashMap<>();
    private final Set<String> expired = ConcurrentHashMap.newKeySet();
    private final Map<LiveTcpServer.Session, JSONObject> loggedIn = new ConcurrentHashMap<>();
    private final Map<String, String> userTokens = new ConcurrentHashMap<>();
    private final AtomicInteger held = new AtomicInteger();

    public static void register(LiveTcpServer server) {
        LoginHandlers h = new LoginHandlers();
        BY_SERVER.put(server, h);
        server.on(2, 1, h::login);
        server.on(6144, 8, (session, sid, cid, request) -> {
            JSONObject account = h.loggedIn.remove(session);
            session.reply(sid, cid, account != null ? 0 : 1, account != null ? "" : "not logged in", new JSONObject());
        });
        server.on(6144, 13, (session, sid, cid, request) -> {
            JSONObject account = h.byUid(request.optString("uid"));
            if (account == null) {
                session.reply(sid, cid, 1, "no such user", new JSONObject());
                return;
            }
            JSONObject info = new JSONObject().put("uid", account.getString("uid")).put("nickname", account.getString("nickname"))
                    .put("purl", account.getString("purl")).put("ptype", 1).put("cuteid", account.getInt("cid"))
                    .put("label", account.getString("account")).put("gender", account.getInt("gender"));
            flat(session, sid, cid, info);
        });
        server.on(40962, 3, (session, sid, cid, request) -> {
            JSONObject account = h.byUid(request.optString("uid"));
            if (account == null) {
                session.reply(sid, cid, 1, "no such user", new JSONObject());
                return;
            }
            flat(session, sid, cid, new JSONObject().put("uid", account.getString("uid")).put("follower_num", account.getInt("followers")));
        });
        server.on(3, 28, (session, sid, cid, request) -> {
            JSONObject account = h.loggedIn.get(session);
            if (account == null) {
                session.reply(sid, cid, 1, "not logged in", new JSONObject());
                return;
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            h.userTokens.put(account.getString("uid"), token);
            session.reply(sid, cid, 0, "", new JSONObject().put("token", token));
        });
    }

    public static LoginHandlers of(LiveTcpServer server) {
        return BY_SERVER.get(server);
    }

    /** Issues a ticket for a new account and returns its uid. */
    public String addAccount(String ticket, String nickname, int followers) throws Exception {
        String uid = String.valueOf(10000 + accounts.size() + 1);
        accounts.put(ticket, new JSONObject().put("uid", uid).put("eid", "e" + uid).put("cid", 300000 + accounts.size())
                .put("account", nickname + "@live").put("nickname", nickname).put("purl", "http://img.example/face/" + uid + ".png")
                .put("gender", 1).put("followers", followers));
        return uid;
    }

    public void expire(String ticket) {
        expired.add(ticket);
    }

    public void holdLogins(int count) {
        held.set(count);
    }

    public String userToken(String uid) {
        return userTokens.get(uid);
    }

    /** Pushes the kick-out 6144/20 to every connection logged in as uid and logs them out. */
    public void kickOut(String uid) throws Exception {
        for (Iterator<Map.Entry<LiveTcpServer.Session, JSONObject>> it = loggedIn.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<LiveTcpServer.Session, JSONObject> e = it.next();
            if (uid.equals(e.getValue().getString("uid"))) {
                it.remove();
                try {
                    e.getKey().send(6144, 20, new JSONObject().put("result", 0).put("reason", "logged in elsewhere").put("data", new JSONObject().put("uid", uid)));
                } catch (java.io.IOException closed) {
                    // the connection is gone already
                }
            }
        }
    }

    private void login(LiveTcpServer.Session session, int sid, int cid, JSONObject request) throws Exception {
        if (held.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
            return;
        }
        String credential = request.has("mpay_ticket") ? request.optString("mpay_ticket")
                : request.optString("urs").isEmpty() ? "" : request.optString("urs") + ":" + request.optString("token");
        JSONObject account = accounts.get(credential);
        if (credential.isEmpty()) {
            session.reply(sid, cid, 1, "empty ticket", new JSONObject());
        } else if (expired.contains(credential)) {
            session.reply(sid, cid, 4100, "ticket expired", new JSONObject());
        } else if (account == null) {
            session.reply(sid, cid, 412, "invalid ticket", new JSONObject());
        } else {
            loggedIn.put(session, account);
            flat(session, sid, cid, new JSONObject().put("uid", account.getString("uid")).put("eid", account.getString("eid"))
                    .put("2", String.valueOf(account.getInt("cid"))).put("4", account.getString("account")));
        }
    }

    private JSONObject byUid(String uid) {
        for (JSONObject account : accounts.values()) {
            if (account.optString("uid").equals(uid)) {
                return account;
            }
        }
        return null;
    }

    private static void flat(LiveTcpServer.Session session, int sid, int cid, JSONObject data) throws Exception {
        JSONObject answer = new JSONObject(data.toString()).put("result", 0).put("reason", "").put("data", data);
        session.send(sid, cid, answer);
    }
}
