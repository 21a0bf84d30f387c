// Stands in for the app's servers (test stub): the messaging WebSocket. The app connects with
// "Cookie: token=<session token>" (the handshake is refused without a live session), sends pings
// (answered with pongs by the library) and only receives: {"id","type":"messaging","subtype",
// "adult","data"} pushes for message-change, group-change and group-delete.
package stubserver;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class WsPush extends WebSocketServer {

    private final StubServer srv;
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception failure;

    WsPush(StubServer srv) {
        super(new InetSocketAddress("127.0.0.1", 0));
        this.srv = srv;
        setReuseAddr(true);
    }

    void startAndWait() throws Exception {
        start();
        if (!started.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("WebSocket server did not start");
        if (failure != null) throw failure;
    }

    void shutdown() {
        try { stop(1000); } catch (InterruptedException ignored) { Thread.currentThread().interrupt(); }
    }

    private static String token(ClientHandshake h) {
        for (String c : h.getFieldValue("Cookie").split(";")) {
            String t = c.trim();
            if (t.startsWith("token=")) return t.substring(6);
        }
        return null;
    }

    @Override
    public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft, ClientHandshake request) throws InvalidDataException {
        ServerHandshakeBuilder b = super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
        synchronized (srv.lock) {
            if (srv.sessionByToken(token(request)) == null) throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "bad token");
        }
        return b;
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        synchronized (srv.lock) {
            StubServer.Session s = srv.sessionByToken(token(handshake));
            if (s == null) { conn.close(CloseFrame.POLICY_VALIDATION, "bad token"); return; }
            conn.setAttachment(s.adultId);
        }
    }

    @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) { }

    @Override public void onMessage(WebSocket conn, String message) { }   // the app sends nothing

    @Override public void onError(WebSocket conn, Exception ex) { if (conn == null) { failure = ex; started.countDown(); } }

    @Override public void onStart() { started.countDown(); }

    /** Sends one messaging event to every open socket of the adult and records it ("wsPushes"). */
    void push(String adultId, String subtype, Map<String, Object> data) {
        Map<String, Object> msg = Store.obj("id", UUID.randomUUID().toString(), "type", "messaging", "subtype", subtype,
                "adult", adultId, "data", data);
        String text = Json.write(msg);
        srv.store.record("wsPushes", msg);
        for (WebSocket c : getConnections())
            if (adultId.equals(c.getAttachment()) && c.isOpen()) c.send(text);
    }

    /** Closes every socket of the adult, as a server restart or a dropped network would. */
    void drop(String adultId) {
        for (WebSocket c : getConnections()) if (adultId.equals(c.getAttachment())) c.close();
    }

    int count(String adultId) {
        int n = 0;
        for (WebSocket c : getConnections()) if (adultId.equals(c.getAttachment()) && c.isOpen()) n++;
        return n;
    }
}
