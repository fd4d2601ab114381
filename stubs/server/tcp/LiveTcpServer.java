// Stand-in for the live SDK's TCP server (the vendor's servers are not part of this project). It
// listens on 127.0.0.1 and speaks the frames of stubs/native/csimpletcp.c: a big-endian u32 length,
// then a marshalled MessageHeader (u16 sid, u16 cid, i32 composite, UTF-8 JSON). On connect it sends
// the key message 6144/105 in plain text; after that every payload both ways is RC4-encrypted with
// the key the client derives from it (each char less one), a fresh cipher state per frame.
// Requests are answered by the handlers registered for their sid/cid, from what was sent; a
// request without a handler gets no answer. Broadcasts go to every connection through push().
package server.tcp;

import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class LiveTcpServer {
    /** Answers one request; session.reply/send writes the answer. */
    public interface Handler {
        void handle(Session session, int sid, int cid, JSONObject request) throws Exception;
    }

    private final Map<Integer, Handler> handlers = new ConcurrentHashMap<>();
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    /** Each request received, as "sid/cid {json}", in order. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    private ServerSocket serverSocket;

    public LiveTcpServer() {
        // heartbeat
        on(6144, 5, (session, sid, cid, request) -> session.reply(sid, cid, 0, "", new JSONObject()));
        LoginHandlers.register(this);
        LiveRoomHandlers.register(this);
        RealNameHandlers.register(this);
    }

    public LiveTcpServer on(int sid, int cid, Handler handler) {
        handlers.put(sid << 16 | cid, handler);
        return this;
    }

    /** Listens on a free port of 127.0.0.1 (or on the given one) and returns the port. */
    public int start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Session session = new Session(serverSocket.accept());
                    sessions.add(session);
                    session.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "LiveTcpServer");
        acceptor.setDaemon(true);
        acceptor.start();
        return serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        serverSocket.close();
        dropConnections();
    }

    /** Closes every client connection, as a server restart would. */
    public void dropConnections() {
        for (Session session : sessions) {
            session.close();
        }
    }

    /** Sends a broadcast to every connection that has its key. */
    public void push(int sid, int cid, JSONObject data) throws IOException {
        for (Session session : sessions) {
            session.send(sid, cid, data);
        }
    }

    public int connections() {
        return sessions.size();
    }

    public class Session extends Thread {
        private final Socket socket;
        private final DataOutputStream out;
        private byte[] key;

        Session(Socket socket) throws IOException {
            super("LiveTcpServer-session");
            setDaemon(true);
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        @Override
        public void run() {
            try {
                sendKey();
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    byte[] payload = new byte[in.readInt()];
                    in.readFully(payload);
                    rc4(key, payload);
                    ByteBuffer buffer = ByteBuffer.wrap(payload);
                    int sid = buffer.getShort() & 0xffff;
                    int cid = buffer.getShort() & 0xffff;
                    buffer.getInt();
                    String text = new String(payload, buffer.position(), buffer.remaining(), StandardCharsets.UTF_8).trim();
                    JSONObject request = text.isEmpty() ? new JSONObject() : new JSONObject(text);
                    received.add(sid + "/" + cid + " " + request);
                    Handler handler = handlers.get(sid << 16 | cid);
                    if (handler != null) {
                        handler.handle(this, sid, cid, request);
                    }
                }
            } catch (Exception e) {
                close();
            }
        }

        private void sendKey() throws IOException {
            SecureRandom random = new SecureRandom();
            StringBuilder sent = new StringBuilder();
            StringBuilder used = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                char c = (char) ('b' + random.nextInt(25));
                sent.append(c);
                used.append((char) (c - 1));
            }
            JSONObject data = new JSONObject();
            try {
                data.put("key", sent.toString());
            } catch (Exception e) {
                throw new IOException(e);
            }
            write(6144, 105, data);
            key = used.toString().getBytes(StandardCharsets.UTF_8);
        }

        /** Sends {"result", "reason", "data"} under the request's sid/cid. */
        public void reply(int sid, int cid, int result, String reason, JSONObject data) throws Exception {
            JSONObject answer = new JSONObject();
            answer.put("result", result);
            answer.put("reason", reason);
            answer.put("data", data);
            send(sid, cid, answer);
        }

        public void send(int sid, int cid, JSONObject data) throws IOException {
            if (key != null) {
                write(sid, cid, data);
            }
        }

        private synchronized void write(int sid, int cid, JSONObject data) throws IOException {
            byte[] json = data.toString().getBytes(StandardCharsets.UTF_8);
            byte[] payload = ByteBuffer.allocate(8 + json.length).putShort((short) sid).putShort((short) cid).putInt(0).put(json).array();
            rc4(key, payload);
            out.writeInt(payload.length);
            out.write(payload);
            out.flush();
        }

        void close() {
            sessions.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    static void rc4(byte[] key, byte[] data) {
        if (key == null) {
            return;
        }
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 0xff)) & 255;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        for (int k = 0, i = 0, j = 0; k < data.length; k++) {
            i = (i + 1) & 255;
            j = (j + s[i]) & 255;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            data[k] ^= (byte) s[(s[i] + s[j]) & 255];
        }
    }
}
