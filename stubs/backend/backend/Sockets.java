// Backend stand-in (for the app's live-room WebSockets ws://td.voice-app.example/voice/{vid} and
// ws://ws.talkroom.example/meeting/{vid}): the front door on port 80. A connection
// whose first request asks to upgrade /voice/{vid} or /meeting/{vid} is served here (RFC 6455 text
// frames); every other connection is piped to the HttpServer on its internal port. In a room, the
// host's messages (token = the class's stream token; acts 1, 5, 7) go to everyone in it, the
// sender too (the app takes its own echo as the confirmation), and pictures, answers and videos
// are kept on the class's timeline; a listener's question (act 2, token = their sesstoken) is kept
// with the class's questions and sent round; gifts paid for (act 6) and the online count on every
// join and leave (act 3) come from here, and a client joining a live class gets its elapsed ms (act 4).
// Upgrades and received messages (method "WS") are recorded like requests.
package backend;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;

final class Sockets {
    private record Conn(Socket s, OutputStream out, String room) {}
    private static final Pattern ROOM = Pattern.compile("/(voice|meeting)/(\\d+)");
    private static final Map<String, List<Conn>> rooms = new HashMap<>();
    private static ServerSocket front;

    static void listen(int port, int httpPort) throws IOException {
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress("127.0.0.1", port), 64);
        front = ss;
        daemon(() -> { while (true) { Socket c; try { c = ss.accept(); } catch (IOException e) { return; } daemon(() -> serve(c, httpPort)); } });
    }

    static void stop() { close(front); closeAll(); }

    /** Drops every open socket (a restarted server would). */
    static void closeAll() {
        synchronized (Store.class) { rooms.values().forEach(l -> l.forEach(c -> close(c.s()))); rooms.clear(); }
    }

    private static void serve(Socket c, int httpPort) {
        try {
            InputStream in = new BufferedInputStream(c.getInputStream());
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            for (int b, n = 0; n < 4; n = b == "\r\n\r\n".charAt(n) ? n + 1 : b == '\r' ? 1 : 0) {
                if ((b = in.read()) < 0) { close(c); return; }
                head.write(b);
            }
            String[] lines = head.toString(StandardCharsets.ISO_8859_1).split("\r\n");
            Map<String, String> hd = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (int i = 1; i < lines.length; i++) { int k = lines[i].indexOf(':'); if (k > 0) hd.put(lines[i].substring(0, k).trim(), lines[i].substring(k + 1).trim()); }
            String[] first = lines[0].split(" ");
            Matcher m = ROOM.matcher(first.length > 1 ? first[1] : "");
            if ("websocket".equalsIgnoreCase(hd.get("Upgrade")) && m.matches()) { room(c, in, m.group(1), Integer.parseInt(m.group(2)), hd); return; }
            Socket b = new Socket("127.0.0.1", httpPort);
            b.getOutputStream().write(head.toByteArray());
            daemon(() -> { try { pipe(b.getInputStream(), c.getOutputStream(), b, c); } catch (IOException e) { close(b); close(c); } });
            pipe(in, b.getOutputStream(), c, b);
        } catch (IOException e) { close(c); }
    }

    private static void pipe(InputStream in, OutputStream out, Socket a, Socket b) {
        try { in.transferTo(out); } catch (IOException ignored) {}
        close(a); close(b);
    }

    private static void room(Socket c, InputStream in, String kind, int vid, Map<String, String> hd) throws IOException {
        String room = "/" + kind + "/" + vid;
        Req r = new Req("GET", room, hd.getOrDefault("Host", "").replaceAll(":\\d+$", "").toLowerCase());
        r.headers.putAll(hd);
        OutputStream out = c.getOutputStream();
        Conn conn = new Conn(c, out, room);
        synchronized (Store.class) {
            Backend.recorded.add(r.record());
            Store.VoiceClass k = Store.get().classes.get(vid);
            if (k == null || k.meeting != kind.equals("meeting") || !hd.containsKey("Sec-WebSocket-Key")) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                close(c);
                return;
            }
            String accept;
            try { accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest((hd.get("Sec-WebSocket-Key") + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1))); }
            catch (Exception e) { throw new IOException(e); }
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            rooms.computeIfAbsent(room, x -> new ArrayList<>()).add(conn);
            if (k.state == 1 && k.htime > 0) send(conn, msg(vid, "", "4", "0", String.valueOf(System.currentTimeMillis() - k.htime)));
            online(room, vid);
        }
        DataInputStream din = new DataInputStream(in);
        try {
            while (true) {
                // The FIN bit is never read, and continuation frames (opcode 0) match no branch
                // below. So a message split across frames is not reassembled as RFC 6455
                // describes: only the first fragment reaches text(), and it is parsed on its own.
                int b0 = din.readUnsignedByte(), b1 = din.readUnsignedByte(), op = b0 & 0x0f;
                long len = b1 & 0x7f;
                if (len == 126) len = din.readUnsignedShort(); else if (len == 127) len = din.readLong();
                byte[] mask = new byte[4], data = new byte[(int) len];
                // Unmasked client frames are accepted here: the mask stays all zero, so the XOR
                // leaves the data unchanged. RFC 6455 instead requires a server to close the
                // connection when a client frame arrives unmasked.
                if ((b1 & 0x80) != 0) din.readFully(mask);
                din.readFully(data);
                for (int i = 0; i < data.length; i++) data[i] ^= mask[i % 4];
                if (op == 8) { frame(conn, 8, new byte[0]); break; }
                if (op == 9) frame(conn, 10, data);
                if (op == 1) text(conn, vid, new String(data, StandardCharsets.UTF_8));
            }
        } catch (IOException ignored) {
        } finally {
            synchronized (Store.class) { List<Conn> l = rooms.get(room); if (l != null && l.remove(conn)) online(room, vid); }
            close(c);
        }
    }

    @SuppressWarnings("unchecked")
    private static void text(Conn conn, int vid, String text) {
        Map<String, Object> m;
        try { m = (Map<String, Object>) Json.parse(text); } catch (RuntimeException e) { return; }
        synchronized (Store.class) {
            Map<String, Object> shown = new LinkedHashMap<>(m);
            shown.remove("token");
            Backend.recorded.add(Json.o("method", "WS", "host", "", "path", conn.room(), "params", shown, "files", Json.o(), "headers", Json.o(), "time", System.currentTimeMillis()));
            Store.VoiceClass k = Store.get().classes.get(vid);
            String act = str(m.get("act")), type = str(m.get("type")), body = str(m.get("body")), uid = str(m.get("uid")), token = str(m.get("token"));
            if (k == null) return;
            long now = System.currentTimeMillis();
            if (token.equals(k.streamToken) && act.matches("[157]")) {
                if (!act.equals("1") || type.equals("2")) k.timeline.add(Json.o("body", body, "time", String.valueOf(k.htime == 0 ? 0 : now - k.htime), "uid", uid, "type", type, "act", act));
                broadcast(conn.room(), msg(vid, uid, act, type, body));
            } else if (act.equals("2") && !body.isBlank()) {
                Store.User u = Store.get().userByToken(token);
                if (u == null) return;
                Map<String, Object> q = Json.o("qid", String.valueOf(Store.get().nextId()), "vid", String.valueOf(vid), "que", body, "qat", Store.minute(now), "name", u.name,
                        "avatar", u.avatar, "snm", u.name, "act", "2", "owner", String.valueOf(u.id), "lat", Store.minute(now));
                k.qa.add(q);
                broadcast(conn.room(), msg(vid, String.valueOf(u.id), "2", "1", Json.write(q)));
            }
        }
    }

    /** A gift paid for reaches the class's room (called with the Store lock held). */
    static void gift(Store.VoiceClass k, Map<String, Object> gift) {
        broadcast((k.meeting ? "/meeting/" : "/voice/") + k.id, msg(k.id, str(gift.get("owner")), "6", "1", Json.write(gift)));
    }

    private static void online(String room, int vid) { broadcast(room, msg(vid, "", "3", "1", String.valueOf(rooms.getOrDefault(room, List.of()).size()))); }
    private static String msg(int vid, String uid, String act, String type, String body) { return Json.write(Json.o("vid", String.valueOf(vid), "uid", uid, "act", act, "type", type, "body", body)); }
    private static String str(Object o) { return o == null ? "" : o instanceof Double d && d == Math.rint(d) ? String.valueOf(d.longValue()) : String.valueOf(o); }
    private static void broadcast(String room, String text) { for (Conn c : new ArrayList<>(rooms.getOrDefault(room, List.of()))) send(c, text); }
    private static void send(Conn c, String text) { frame(c, 1, text.getBytes(StandardCharsets.UTF_8)); }

    private static void frame(Conn c, int op, byte[] d) {
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write(0x80 | op);
        if (d.length < 126) f.write(d.length);
        else if (d.length < 65536) { f.write(126); f.write(d.length >> 8); f.write(d.length); }
        else { f.write(127); for (int i = 7; i >= 0; i--) f.write(i > 3 ? 0 : d.length >>> (8 * i)); }
        f.write(d, 0, d.length);
        try { synchronized (c.out()) { c.out().write(f.toByteArray()); c.out().flush(); } } catch (IOException e) { close(c.s()); }
    }

    private static void daemon(Runnable r) { Thread t = new Thread(r, "backend-ws"); t.setDaemon(true); t.start(); }
    private static void close(Closeable c) { try { if (c != null) c.close(); } catch (IOException ignored) {} }
}
