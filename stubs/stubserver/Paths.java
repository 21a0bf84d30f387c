// Stands in for the app's servers (test stub): reads the app's request path templates
// (res/values/request_paths.xml, the request_path_* strings) and matches incoming requests
// against them, treating the placeholders ($CUSTOMER, (id), (kid), ...) as wildcards.
package stubserver;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Paths {

    /** One request_path_* template. */
    static final class Template {
        final String name;          // without the "request_path_" prefix, e.g. "diary"
        final String template;
        final Pattern path;         // path part with named wildcards
        final List<String> pathVars = new ArrayList<>();
        final Map<String, String> queryVars = new LinkedHashMap<>();   // query key -> placeholder
        final Map<String, String> queryFixed = new LinkedHashMap<>();  // query key -> literal value
        final int literalLength;

        Template(String name, String template) {
            this.name = name;
            this.template = template;
            int q = template.indexOf('?');
            String p = q < 0 ? template : template.substring(0, q);
            StringBuilder re = new StringBuilder("/");
            Matcher m = PLACEHOLDER.matcher(p);
            int last = 0, lit = 0;
            while (m.find()) {
                re.append(Pattern.quote(p.substring(last, m.start())));
                lit += m.start() - last;
                re.append("([^/]*)");
                pathVars.add(var(m.group()));
                last = m.end();
            }
            re.append(Pattern.quote(p.substring(last)));
            lit += p.length() - last;
            this.path = Pattern.compile(re.toString());
            if (q >= 0) {
                for (String pair : template.substring(q + 1).split("&")) {
                    if (pair.isEmpty()) continue;
                    int e = pair.indexOf('=');
                    String k = e < 0 ? pair : pair.substring(0, e);
                    String v = e < 0 ? "" : pair.substring(e + 1);
                    Matcher vm = PLACEHOLDER.matcher(v);
                    if (vm.matches()) queryVars.put(k, var(v)); else { queryFixed.put(k, v); lit += pair.length(); }
                }
            }
            this.literalLength = lit;
        }
    }

    static final Pattern PLACEHOLDER = Pattern.compile("\\$CUSTOMER|\\(([A-Za-z0-9_]+)\\)");

    private static String var(String placeholder) {
        return placeholder.equals("$CUSTOMER") ? "CUSTOMER" : placeholder.substring(1, placeholder.length() - 1);
    }

    final List<Template> templates = new ArrayList<>();

    /** A matched request: the template's name plus every placeholder and query value. */
    static final class Match {
        final String name;
        final Map<String, String> vars;
        Match(String name, Map<String, String> vars) { this.name = name; this.vars = vars; }
        String get(String k) { String v = vars.get(k); return v == null ? "" : v; }
    }

    Paths(String xml) {
        Matcher m = Pattern.compile("<string\\s+name=\"request_path_([^\"]+)\"[^>]*>(.*?)</string>", Pattern.DOTALL).matcher(xml);
        while (m.find()) templates.add(new Template(m.group(1), unescape(m.group(2).trim())));
        if (templates.isEmpty()) throw new IllegalArgumentException("no request_path_* strings found");
    }

    private static String unescape(String v) {
        return v.replace("&amp;", "&").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("\\'", "'").replace("\\\"", "\"");
    }

    /** Finds request_paths.xml: the given file, the system property stubserver.paths, or
     *  src/main/res/values/request_paths.xml in the working directory or one of its parents. */
    static Paths load(String given) throws Exception {
        String f = given != null ? given : System.getProperty("stubserver.paths");
        if (f == null) {
            for (File d = new File("").getAbsoluteFile(); d != null && f == null; d = d.getParentFile()) {
                File c = new File(d, "src/main/res/values/request_paths.xml");
                if (c.isFile()) f = c.getPath();
            }
        }
        if (f == null) throw new IllegalStateException("request_paths.xml not found (set -Dstubserver.paths=...)");
        return new Paths(new String(Files.readAllBytes(new File(f).toPath()), StandardCharsets.UTF_8));
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int e = pair.indexOf('=');
            String k = dec(e < 0 ? pair : pair.substring(0, e));
            String v = e < 0 ? "" : dec(pair.substring(e + 1));
            q.putIfAbsent(k, v);
        }
        return q;
    }

    static String dec(String s) {
        try { return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8); } catch (Exception e) { return s; }
    }

    /**
     * The most specific template whose path matches, whose fixed query values are present and
     * whose name is accepted for this method (see {@link Api#accepts}).
     */
    Match match(String method, String rawPath, String rawQuery, java.util.function.BiPredicate<String, String> accepts) {
        Map<String, String> q = query(rawQuery);
        Template best = null;
        Matcher bestM = null;
        for (Template t : templates) {
            Matcher m = t.path.matcher(rawPath);
            if (!m.matches() || !accepts.test(t.name, method)) continue;
            boolean fixedOk = true;
            for (Map.Entry<String, String> e : t.queryFixed.entrySet())
                if (!e.getValue().equals(q.get(e.getKey()))) fixedOk = false;
            if (!fixedOk) continue;
            if (best == null || t.literalLength > best.literalLength) { best = t; bestM = m; }
        }
        if (best == null) return null;
        Map<String, String> vars = new LinkedHashMap<>(q);
        for (Map.Entry<String, String> e : best.queryVars.entrySet()) vars.put(e.getValue(), q.getOrDefault(e.getKey(), ""));
        for (int k = 0; k < best.pathVars.size(); k++) vars.put(best.pathVars.get(k), dec(bestM.group(k + 1)));
        return new Match(best.name, vars);
    }
}
