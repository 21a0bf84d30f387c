// Replacement of Couchbase Lite written for this project (not the original library).
// Internal helpers: value conversion, JSON, collation and path lookup.
package com.couchbase.lite;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Turns caller values into one stored tree of LinkedHashMap, ArrayList, String, Number, Boolean
 * and null, which every other method here takes or returns: dates become UTC ISO-8601 strings,
 * Integer, Short and Byte widen to Long, and Float widens to Double. The tree is deep-copied on
 * the way in and out, and written as JSON by hand. It is read back through org.json, where whole
 * numbers that are neither Long nor Double become Long. Queries read dotted paths, getting the
 * MISSING marker when a step is absent or is not a map. Values then sort as missing, null,
 * boolean, number, string, array, object. like() turns a LIKE pattern into a quoted regex that
 * must match the whole string.
 */
final class Values {
    /** The N1QL MISSING value (a property that does not exist). */
    static final Object MISSING = new Object() {
        @Override public String toString() { return "MISSING"; }
    };

    /** Internal marker: "the result is NULL" where a Java null already means "no decision". */
    static final Object NULL_RESULT = new Object();

    private Values() { }

    /** Converts a value given by the caller into the stored form (Map, List, String, Number, Boolean, null). */
    static Object fromUser(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Number) {
            if (v instanceof Integer || v instanceof Short || v instanceof Byte) return ((Number) v).longValue();
            if (v instanceof Float) return ((Float) v).doubleValue();
            return v;
        }
        if (v instanceof Date) return isoDate((Date) v);
        if (v instanceof Dictionary) return copy(((Dictionary) v).props);
        if (v instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) out.put(String.valueOf(e.getKey()), fromUser(e.getValue()));
            return out;
        }
        if (v instanceof Collection) {
            List<Object> out = new ArrayList<>();
            for (Object o : (Collection<?>) v) out.add(fromUser(o));
            return out;
        }
        if (v instanceof Object[]) {
            List<Object> out = new ArrayList<>();
            for (Object o : (Object[]) v) out.add(fromUser(o));
            return out;
        }
        if (v instanceof JSONObject || v instanceof JSONArray) return fromJson(v);
        if (v == JSONObject.NULL) return null;
        throw new IllegalArgumentException(v.getClass().getName() + " is not a valid type. Valid types are "
                + "String, Number, Boolean, Date, Map, List, Dictionary and null");
    }

    /** Deep copy of a stored value, so callers can never change what is stored. */
    @SuppressWarnings("unchecked")
    static Object copy(Object v) {
        if (v instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) out.put(e.getKey(), copy(e.getValue()));
            return out;
        }
        if (v instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object o : (List<Object>) v) out.add(copy(o));
            return out;
        }
        return v;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> copyMap(Map<String, Object> m) {
        return (Map<String, Object>) copy(m);
    }

    static String isoDate(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    // ---- JSON ----

    /** JSON text of a stored value; doubles keep their fraction ("2.0") so they read back as doubles. */
    static String toJson(Object v) {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, v);
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    private static void writeJson(StringBuilder sb, Object v) {
        if (v == null || v == MISSING) {
            sb.append("null");
        } else if (v instanceof String) {
            sb.append(JSONObject.quote((String) v));
        } else if (v instanceof Boolean) {
            sb.append(v);
        } else if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            sb.append(Double.isNaN(d) || Double.isInfinite(d) ? "null" : Double.toString(d));
        } else if (v instanceof Number) {
            sb.append(((Number) v).longValue());
        } else if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                sb.append(JSONObject.quote(e.getKey())).append(':');
                writeJson(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object o : (List<Object>) v) {
                if (!first) sb.append(',');
                first = false;
                writeJson(sb, o);
            }
            sb.append(']');
        } else {
            sb.append(JSONObject.quote(String.valueOf(v)));
        }
    }

    static Object fromJson(Object v) {
        if (v == null || v == JSONObject.NULL) return null;
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            Map<String, Object> out = new LinkedHashMap<>();
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                out.put(k, fromJson(o.opt(k)));
            }
            return out;
        }
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            List<Object> out = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) out.add(fromJson(a.opt(i)));
            return out;
        }
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) return ((Number) v).longValue();
        if (v instanceof Number && !(v instanceof Long) && !(v instanceof Double)) {
            double d = ((Number) v).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9.0e18 ? (Object) (long) d : (Object) d;
        }
        return v;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> parseObject(String json) {
        try {
            return (Map<String, Object>) fromJson(new JSONObject(json));
        } catch (JSONException e) {
            throw new IllegalStateException("Corrupt document body: " + e.getMessage(), e);
        }
    }

    // ---- query semantics ----

    /** Value at a dotted path ("a.b.c") below root; MISSING when any step does not exist. */
    static Object path(Object root, String path) {
        Object cur = root;
        if (path == null || path.isEmpty()) return cur;
        for (String part : path.split("\\.")) {
            if (cur instanceof Map) {
                Map<?, ?> m = (Map<?, ?>) cur;
                if (!m.containsKey(part)) return MISSING;
                cur = m.get(part);
            } else {
                return MISSING;
            }
        }
        return cur;
    }

    static boolean truthy(Object v) {
        if (v == null || v == MISSING) return false;
        if (v instanceof Boolean) return (Boolean) v;
        if (v instanceof Number) return ((Number) v).doubleValue() != 0;
        if (v instanceof String) return !((String) v).isEmpty();
        if (v instanceof Collection) return !((Collection<?>) v).isEmpty();
        if (v instanceof Map) return !((Map<?, ?>) v).isEmpty();
        return true;
    }

    /** Boolean reading of a stored value: true or a non-zero number. */
    static boolean toBoolean(Object v) {
        if (v instanceof Boolean) return (Boolean) v;
        if (v instanceof Number) return ((Number) v).doubleValue() != 0;
        return false;
    }

    private static int rank(Object v) {
        if (v == MISSING) return 0;
        if (v == null) return 1;
        if (v instanceof Boolean) return 2;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        if (v instanceof List) return 5;
        return 6;
    }

    /** Total order used by comparisons and ORDER BY: missing < null < boolean < number < string < array < object. */
    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        switch (ra) {
            case 2: return Boolean.compare((Boolean) a, (Boolean) b);
            case 3: {
                Number x = (Number) a, y = (Number) b;
                if (isIntegral(x) && isIntegral(y)) return Long.compare(x.longValue(), y.longValue());
                return Double.compare(x.doubleValue(), y.doubleValue());
            }
            case 4: return ((String) a).compareTo((String) b);
            case 5: {
                List<Object> x = (List<Object>) a, y = (List<Object>) b;
                for (int i = 0; i < Math.min(x.size(), y.size()); i++) {
                    int c = compare(x.get(i), y.get(i));
                    if (c != 0) return c;
                }
                return Integer.compare(x.size(), y.size());
            }
            case 6: return equal(a, b) ? 0 : Integer.compare(((Map<?, ?>) a).size(), ((Map<?, ?>) b).size());
            default: return 0;
        }
    }

    private static boolean isIntegral(Number n) {
        return n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte;
    }

    @SuppressWarnings("unchecked")
    static boolean equal(Object a, Object b) {
        if (a == b) return true;
        if (a == null || b == null || a == MISSING || b == MISSING) return false;
        if (a instanceof Number && b instanceof Number) return compare(a, b) == 0;
        if (a instanceof List && b instanceof List) {
            List<Object> x = (List<Object>) a, y = (List<Object>) b;
            if (x.size() != y.size()) return false;
            for (int i = 0; i < x.size(); i++) if (!equal(x.get(i), y.get(i))) return false;
            return true;
        }
        if (a instanceof Map && b instanceof Map) {
            Map<String, Object> x = (Map<String, Object>) a, y = (Map<String, Object>) b;
            if (!x.keySet().equals(y.keySet())) return false;
            for (String k : x.keySet()) if (!equal(x.get(k), y.get(k))) return false;
            return true;
        }
        return a.equals(b);
    }

    /** SQL LIKE: % any run, _ one character, backslash escapes; case-sensitive. */
    static boolean like(String s, String pattern) {
        StringBuilder re = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '\\' && i + 1 < pattern.length()) {
                re.append(java.util.regex.Pattern.quote(String.valueOf(pattern.charAt(++i))));
            } else if (c == '%') {
                re.append(".*");
            } else if (c == '_') {
                re.append('.');
            } else {
                re.append(java.util.regex.Pattern.quote(String.valueOf(c)));
            }
        }
        return java.util.regex.Pattern.compile(re.toString(), java.util.regex.Pattern.DOTALL).matcher(s).matches();
    }
}
