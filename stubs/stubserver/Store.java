// Stands in for the app's servers (test stub): the stub server's data. It holds the replicated
// documents (with sequence numbers and channels, as the sync server would) and the records that
// only the REST API serves (accounts, calendar events, payment deadlines, documents, messaging,
// uploads, logs). Everything is loaded from one JSON data file and kept in memory.
package stubserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

final class Store {

    /** One replicated document. */
    static final class Doc {
        final String id;
        long seq;
        boolean deleted;
        Map<String, Object> body;
        List<String> explicitChannels;   // "_channels" from the data file, or null to derive
        Set<String> channelsWhenDeleted; // so a deletion reaches the devices that had the document
        Doc(String id) { this.id = id; }
    }

    final Map<String, Doc> docs = new LinkedHashMap<>();
    long seq = 0;

    /** Top-level sections of the data file other than "docs" (accounts, settings, ...). */
    final Map<String, Object> data;

    /** Uploaded or preset files, served under /_files/<name>. */
    final Map<String, byte[]> files = new LinkedHashMap<>();

    /** What the app sent that has no other place to live, by kind (mobileLogs, status, ...). */
    final Map<String, List<Object>> received = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    Store(String json, String httpBase) {
        // "${BASE}" in any string of the data becomes the server's HTTP base (no trailing slash),
        // "${TODAY}" today's date (yyyy-MM-dd, local time).
        Map<String, Object> all = (Map<String, Object>) subst(Json.parse(json), httpBase);
        this.data = all;
        for (Object o : list(all.remove("docs"))) {
            Map<String, Object> body = (Map<String, Object>) o;
            String id = (String) body.remove("_id");
            List<String> ch = (List<String>) (List<?>) body.remove("_channels");
            Doc d = put(id, body);
            d.explicitChannels = ch;
        }
        Map<String, Object> f = map(all.remove("files"));
        for (Map.Entry<String, Object> e : f.entrySet()) {   // text, or "base64:..." for binary content
            String v = String.valueOf(e.getValue());
            files.put(e.getKey(), v.startsWith("base64:") ? java.util.Base64.getDecoder().decode(v.substring(7))
                    : v.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
    }

    @SuppressWarnings("unchecked")
    private static Object subst(Object v, String base) {
        if (v instanceof String) return ((String) v).replace("${BASE}", base).replace("${TODAY}", Dates.day(Dates.now()));
        if (v instanceof Map) { ((Map<String, Object>) v).replaceAll((k, x) -> subst(x, base)); return v; }
        if (v instanceof List) { ((List<Object>) v).replaceAll(x -> subst(x, base)); return v; }
        return v;
    }

    // ---- documents ------------------------------------------------------------------------------

    synchronized Doc put(String id, Map<String, Object> body) {
        Doc d = docs.get(id);
        if (d == null) { d = new Doc(id); docs.put(id, d); }
        docs.remove(id);          // keep insertion order == sequence order
        docs.put(id, d);
        d.seq = ++seq;
        d.deleted = false;
        d.body = body;
        return d;
    }

    synchronized Doc delete(String id) {
        Doc d = docs.get(id);
        if (d == null) return null;
        d.channelsWhenDeleted = channels(d);
        docs.remove(id);
        docs.put(id, d);
        d.seq = ++seq;
        d.deleted = true;
        d.body = new LinkedHashMap<>();
        return d;
    }

    /** The body of a live document, or null. */
    synchronized Map<String, Object> doc(String id) {
        Doc d = id == null ? null : docs.get(id);
        return d == null || d.deleted ? null : d.body;
    }

    /** Live documents of a type that pass the filter, in sequence order. Each map gets "_id". */
    synchronized List<Map<String, Object>> docs(String type, Predicate<Map<String, Object>> filter) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Doc d : docs.values()) {
            if (d.deleted || (type != null && !type.equals(d.body.get("type")))) continue;
            Map<String, Object> withId = new LinkedHashMap<>(d.body);
            withId.put("_id", d.id);
            if (filter == null || filter.test(withId)) out.add(withId);
        }
        return out;
    }

    /**
     * Channels of a document: "_channels" from the data file when given; otherwise
     * "<location>.active" for its "location" and each of its "locations", for a location
     * document its own id, and for a customer document every location whose "customer" is it.
     */
    synchronized Set<String> channels(Doc d) {
        Set<String> out = new LinkedHashSet<>();
        if (d.deleted && d.channelsWhenDeleted != null) return d.channelsWhenDeleted;
        if (d.explicitChannels != null) { out.addAll(d.explicitChannels); return out; }
        Map<String, Object> b = d.body;
        if (b.get("location") instanceof String) out.add(b.get("location") + ".active");
        for (Object l : list(b.get("locations"))) out.add(l + ".active");
        if ("location".equals(b.get("type"))) out.add(d.id + ".active");
        if ("customer".equals(b.get("type")))
            for (Map<String, Object> l : docs("location", x -> d.id.equals(x.get("customer")))) out.add(l.get("_id") + ".active");
        return out;
    }

    // ---- other sections -------------------------------------------------------------------------

    /** A list section of the data file (created empty when missing). */
    @SuppressWarnings("unchecked")
    synchronized List<Map<String, Object>> section(String name) {
        Object v = data.get(name);
        if (!(v instanceof List)) { v = new ArrayList<>(); data.put(name, v); }
        return (List<Map<String, Object>>) v;
    }

    Map<String, Object> settings() {
        Map<String, Object> s = map(data.get("settings"));
        data.put("settings", s);
        return s;
    }

    synchronized void record(String kind, Object what) {
        received.computeIfAbsent(kind, k -> new ArrayList<>()).add(what);
    }

    synchronized List<Object> received(String kind) {
        return new ArrayList<>(received.getOrDefault(kind, new ArrayList<>()));
    }

    // ---- small helpers for the untyped maps -----------------------------------------------------

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) { return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>(); }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) { return o instanceof List ? (List<Object>) o : new ArrayList<>(); }

    static String str(Object o) { return o == null ? "" : String.valueOf(o); }

    static boolean bool(Object o) { return Boolean.TRUE.equals(o); }

    static long num(Object o, long def) {
        if (o instanceof Number) return ((Number) o).longValue();
        try { return Long.parseLong(str(o)); } catch (NumberFormatException e) { return def; }
    }

    /** The value at a dotted path, e.g. get(m, "subscription.modules"). */
    static Object get(Map<String, Object> m, String path) {
        Object cur = m;
        for (String k : path.split("\\.")) {
            if (!(cur instanceof Map)) return null;
            cur = ((Map<?, ?>) cur).get(k);
        }
        return cur;
    }

    /** A new ordered map from key/value pairs. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k + 1 < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    static boolean contains(Object listOrNull, Object v) {
        return list(listOrNull).contains(v);
    }

    static <T> List<T> page(List<T> all, long page, long rows) {
        int from = (int) Math.min(all.size(), Math.max(0, page) * rows);
        int to = (int) Math.min(all.size(), from + rows);
        return new ArrayList<>(all.subList(from, to));
    }

    static String customerOf(String id) {
        int k = id == null ? -1 : id.indexOf('.');
        return k < 0 ? "" : id.substring(0, k);
    }

    static <T> Collection<T> nn(Collection<T> c) { return c == null ? new ArrayList<>() : c; }
}
