// Stands in for the app's servers (test stub): media and file uploads. Photos arrive as one
// multipart POST; videos, attachments and pictures arrive in parts: a "create" answer lists
// part URLs (served here over https, as the app requires), each part PUT answers an ETag, and
// the upload is completed by the video "complete" call or by the request that carries it
// (message attachment, account photo). Finished files are served under /_files/<name>.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static stubserver.Store.bool;
import static stubserver.Store.get;
import static stubserver.Store.list;
import static stubserver.Store.map;
import static stubserver.Store.num;
import static stubserver.Store.obj;
import static stubserver.Store.str;

final class Uploads {

    static final long PART_SIZE = 5L * 1024 * 1024;

    private final StubServer srv;
    private final Store st;
    /** uploadId -> partNumber -> bytes */
    private final Map<String, TreeMap<Integer, byte[]>> parts = new LinkedHashMap<>();

    Uploads(StubServer srv) { this.srv = srv; this.st = srv.store; }

    private void checkStorage(String adult) {
        Map<String, Object> c = srv.api.customerDoc(Store.customerOf(adult));
        if (c != null && bool(get(c, "metrics.modulesGlobal.storage.disable")))
            throw Api.fail(403, "general_metricsOverflow", "storage quota used up");
    }

    /** Starts a multipart upload; the answer lists the part URLs. */
    Map<String, Object> create(StubServer.Req q, String kind) {
        return create(q, kind, null, num(get(st.settings(), "media.upload_maxFileSize"), 100L * 1024 * 1024));
    }

    private Map<String, Object> create(StubServer.Req q, String kind, String key, long max) {
        checkStorage(q.session.adultId);
        Map<String, Object> b = q.json();
        long size = num(b.get("fileSize"), -1);
        if (size <= 0) throw Api.fail(400, "general_missingReqParams", "fileSize");
        if (size > max) throw Api.fail(400, "medias_maxSize", "file larger than " + max + " bytes");
        String uploadId = srv.randomId(24);
        if (key == null) key = Store.customerOf(q.session.adultId) + "." + kind + "." + srv.randomId(12);
        String ext = str(b.get("fileExt")).replaceFirst("^\\.", "");
        long count = Math.max(1, (size + PART_SIZE - 1) / PART_SIZE);
        String base = srv.httpsUrl() != null ? srv.httpsUrl() : srv.apiUrl().replaceFirst("/$", "");
        List<Object> ps = new ArrayList<>();
        for (int n = 1; n <= count; n++) ps.add(obj("partNumber", (long) n, "url", base + "/_parts/" + uploadId + "/" + n));
        st.section("uploads").add(obj("uploadId", uploadId, "key", key, "kind", kind, "ext", ext, "fileSize", size,
                "adult", q.session.adultId, "date", Dates.dbNow(), "completed", false));
        parts.put(uploadId, new TreeMap<>());
        return obj("key", key, "uploadId", uploadId, "partSize", PART_SIZE, "partsExpired", num(st.settings().get("partsExpiredSeconds"), 86400),
                "date", Dates.dbNow(), "parts", ps);
    }

    /** PUT /_parts/<uploadId>/<partNumber>: keeps the bytes, answers 200 with an ETag. */
    StubServer.Resp putPart(StubServer.Req q) {
        String[] p = q.path.split("/");
        if (!q.method.equals("PUT") || p.length != 4 || !parts.containsKey(p[2])) throw Api.fail(404, "general", "no such upload part");
        parts.get(p[2]).put(Integer.parseInt(p[3]), q.body);
        return new StubServer.Resp(200, new byte[0], "text/plain").header("ETag", "\"" + md5(q.body) + "\"");
    }

    /** Completes an upload described as the app sends it ({uploadId, key, parts[{partNumber, etag}], fileSize, ext?}); returns its URL. */
    String complete(Map<String, Object> ref, String kind) {
        String uploadId = str(ref.get("uploadId"));
        Map<String, Object> up = null;
        for (Map<String, Object> u : st.section("uploads")) if (uploadId.equals(u.get("uploadId"))) up = u;
        if (up == null || !parts.containsKey(uploadId)) throw Api.fail(400, "general_missingReqParams", "unknown upload");
        if (bool(up.get("completed"))) return str(up.get("url"));
        TreeMap<Integer, byte[]> got = parts.get(uploadId);
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        List<Object> sent = list(ref.get("parts"));
        if (sent.size() != got.size()) throw Api.fail(400, "general_missingReqParams", "parts missing");
        for (Object o : sent) {
            Map<String, Object> pm = map(o);
            byte[] b = got.get((int) num(pm.get("partNumber"), -1));
            if (b == null || !str(pm.get("etag")).replace("\"", "").equals(md5(b))) throw Api.fail(400, "general_missingReqParams", "bad part etag");
        }
        for (byte[] b : got.values()) all.write(b, 0, b.length);
        String ext = str(ref.get("ext")).isEmpty() ? str(up.get("ext")) : str(ref.get("ext")).replaceFirst("^\\.", "");
        String name = str(up.get("key")).replaceAll("[^A-Za-z0-9._-]", "_") + (ext.isEmpty() ? "" : "." + ext);
        st.files.put(name, all.toByteArray());
        parts.remove(uploadId);
        String url = srv.filesUrl() + name;
        up.put("completed", true);
        up.put("url", url);
        up.put("name", str(ref.get("name")));
        return url;
    }

    /** request_path_medias: the photo multipart, or the video "create" / "complete" JSON calls. */
    StubServer.Resp medias(StubServer.Req q) {
        String ct = q.header("Content-Type");
        if (ct.toLowerCase().startsWith("multipart/")) {
            checkStorage(q.session.adultId);
            Map<String, Object[]> f = multipart(q.body, ct.replaceFirst("(?i).*boundary=", "").trim());
            String key = f.containsKey("key") ? new String((byte[]) f.get("key")[1], StandardCharsets.UTF_8).trim() : "";
            Object[] media = f.get("media");
            if (key.isEmpty() || media == null) throw Api.fail(400, "general_missingReqParams", "key and media needed");
            String fn = str(media[0]);
            String ext = fn.contains(".") ? fn.substring(fn.lastIndexOf('.') + 1) : "jpg";
            String name = key.replaceAll("[^A-Za-z0-9._-]", "_") + "." + ext;
            st.files.put(name, (byte[]) media[1]);
            st.record("photos", obj("key", key, "date", f.containsKey("date") ? new String((byte[]) f.get("date")[1], StandardCharsets.UTF_8) : "",
                    "file", name, "size", (long) ((byte[]) media[1]).length));
            return Api.ok(obj("url", srv.filesUrl() + name));
        }
        Map<String, Object> b = q.json();
        String key = str(b.get("key"));
        if (key.isEmpty()) throw Api.fail(400, "general_missingReqParams", "key");
        if ("create".equals(b.get("operation")))
            return Api.ok(create(q, "video", key, num(get(st.settings(), "media.video_maxFileSize"), 280L * 1024 * 1024)));
        if ("complete".equals(b.get("operation"))) {
            Map<String, Object> ref = new LinkedHashMap<>(b);
            if (str(ref.get("ext")).isEmpty()) ref.put("ext", str(b.get("fileExt")));
            String url = complete(ref, "video");
            Map<String, Object> doc = st.doc(key);
            if (doc != null) {
                Map<String, Object> d = new LinkedHashMap<>(doc);
                d.put("file", url);
                d.put("video", obj("hls", obj("file", url), "download", obj("file", url),
                        "thumbnail", obj("file", url, "width", num(doc.get("width"), 0), "height", num(doc.get("height"), 0))));
                d.remove("fileLocal");
                d.remove("fileLocalError");
                d.remove("device");
                st.put(key, d);
            }
            return Api.ok(obj("url", url));
        }
        throw Api.fail(400, "general_missingReqParams", "operation");
    }

    /** name -> {filename or null, bytes} */
    static Map<String, Object[]> multipart(byte[] body, String boundary) {
        Map<String, Object[]> out = new LinkedHashMap<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next);
            String name = find(head, "name=\""), file = find(head, "filename=\"");
            if (name != null) out.put(name, new Object[]{file, content});
            pos = next + 2;
        }
        return out;
    }

    private static String find(String head, String attr) {
        int k = head.indexOf(attr);
        if (attr.equals("name=\"")) while (k > 0 && Character.isLetter(head.charAt(k - 1))) k = head.indexOf(attr, k + 1);
        if (k < 0) return null;
        int e = head.indexOf('"', k + attr.length());
        return e < 0 ? null : head.substring(k + attr.length(), e);
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    static String md5(byte[] b) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) s.append(String.format("%02x", x));
            return s.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    static String mime(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".txt")) return "text/plain";
        return "application/octet-stream";
    }
}
