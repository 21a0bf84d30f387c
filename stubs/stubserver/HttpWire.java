// Stands in for the app's servers (test stub): a minimal HTTP/1.1 listener for the stub server.
// It is used instead of com.sun.net.httpserver because that server rewrites header names
// ("Set-cookie"), while the app reads getHeaderFields().get("Set-Cookie"), which the JDK's
// HttpURLConnection (used under Robolectric) matches case-sensitively. Plain or TLS sockets,
// Content-Length or chunked request bodies, "Expect: 100-continue", keep-alive.
package stubserver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.function.Function;

final class HttpWire {

    private final ServerSocket server;
    private final ExecutorService pool;
    private final Function<StubServer.Req, StubServer.Resp> handler;
    private final Set<Socket> open = Collections.newSetFromMap(new ConcurrentHashMap<>());

    HttpWire(ServerSocket server, ExecutorService pool, Function<StubServer.Req, StubServer.Resp> handler) {
        this.server = server;
        this.pool = pool;
        this.handler = handler;
        pool.execute(this::acceptLoop);
    }

    int port() { return server.getLocalPort(); }

    void close() {
        try { server.close(); } catch (IOException ignored) { }
        for (Socket s : open) try { s.close(); } catch (IOException ignored) { }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                open.add(s);
                pool.execute(() -> connection(s));
            } catch (Exception e) {
                if (server.isClosed()) return;
            }
        }
    }

    private void connection(Socket sock) {
        try (Socket s = sock) {
            s.setSoTimeout(120000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            while (true) {
                String line = readLine(in);
                if (line == null) return;
                if (line.isEmpty()) continue;
                String[] rl = line.split(" ");
                if (rl.length < 3) return;
                StubServer.Req q = new StubServer.Req();
                q.method = rl[0].toUpperCase();
                String target = rl[1];
                int qm = target.indexOf('?');
                q.path = qm < 0 ? target : target.substring(0, qm);
                q.rawQuery = qm < 0 ? null : target.substring(qm + 1);
                q.headers = new LinkedHashMap<>();
                for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                    int c = h.indexOf(':');
                    if (c > 0) q.headers.computeIfAbsent(h.substring(0, c).trim(), k -> new ArrayList<>()).add(h.substring(c + 1).trim());
                }
                if (q.header("Expect").equalsIgnoreCase("100-continue")) {
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                }
                if (q.header("Transfer-Encoding").equalsIgnoreCase("chunked")) q.body = chunked(in);
                else {
                    long len = Store.num(q.header("Content-Length"), 0);
                    q.body = in.readNBytes((int) len);
                }
                StubServer.Resp r = handler.apply(q);
                boolean close = q.header("Connection").equalsIgnoreCase("close") || rl[2].equals("HTTP/1.0");
                StringBuilder head = new StringBuilder("HTTP/1.1 ").append(r.code).append(' ').append(reason(r.code)).append("\r\n");
                for (String[] h : r.headers) head.append(h[0]).append(": ").append(h[1]).append("\r\n");
                head.append("Content-Type: ").append(r.contentType).append("\r\n");
                // A HEAD reply here sends Content-Length 0 and no body. Under HTTP/1.1, a
                // Content-Length on a HEAD reply, if sent, must equal the size the same request
                // would return with GET.
                head.append("Content-Length: ").append(q.method.equals("HEAD") ? 0 : r.body.length).append("\r\n");
                head.append("Connection: ").append(close ? "close" : "keep-alive").append("\r\n\r\n");
                out.write(head.toString().getBytes(StandardCharsets.UTF_8));
                if (!q.method.equals("HEAD")) out.write(r.body);
                out.flush();
                if (close) return;
            }
        } catch (Exception ignored) {
            // client went away or timed out
        } finally {
            open.remove(sock);
        }
    }

    private static byte[] chunked(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        while (true) {
            String size = readLine(in);
            if (size == null) break;
            int n = Integer.parseInt(size.split(";")[0].trim(), 16);
            if (n == 0) { for (String t = readLine(in); t != null && !t.isEmpty(); t = readLine(in)) { } break; }
            b.write(in.readNBytes(n));
            readLine(in);
        }
        return b.toByteArray();
    }

    /** One CRLF (or LF) terminated line, or null at end of stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0) {
            if (c == '\n') break;
            if (c != '\r') b.write(c);
        }
        if (c < 0 && b.size() == 0) return null;
        return b.toString(StandardCharsets.UTF_8);
    }

    private static final Map<Integer, String> REASONS = Map.of(200, "OK", 201, "Created", 400, "Bad Request",
            401, "Unauthorized", 403, "Forbidden", 404, "Not Found", 500, "Internal Server Error", 502, "Bad Gateway");

    /**
     * Only the eight listed codes get their standard reason phrase. Any other code gets the word
     * "Status" here, where an HTTP/1.1 server sends that code's own phrase, such as "No Content"
     * for 204.
     */
    private static String reason(int code) { return REASONS.getOrDefault(code, "Status"); }
}
