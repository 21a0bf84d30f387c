// Stands in for the app's servers (test stub): the REST endpoints (session, account, parent
// screens, staff calls). Messaging is in Messaging.java, uploads in Uploads.java. Each answer
// is computed from the stored data: replicated documents (customer, location, adult, kid, class,
// diary, media, attendanceKid, attendanceKidJ, attendanceAdult, obs, anamnesis) and the REST-only
// sections of the data file (accounts, calendarEvents, paymentDeadlines, kidDocs, settings).
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.Store.bool;
import static stubserver.Store.get;
import static stubserver.Store.list;
import static stubserver.Store.map;
import static stubserver.Store.num;
import static stubserver.Store.obj;
import static stubserver.Store.str;

final class Api {

    private final StubServer srv;
    private final Store st;

    Api(StubServer srv) { this.srv = srv; this.st = srv.store; }

    static final List<String> ROLES = Arrays.asList("admin", "coordinator", "educator", "employee");
    static final List<String> MEALS = Arrays.asList("snackMorning", "lunch", "snackAfternoon", "dinner");
    /** Calls allowed while the password is expired (to see and change the credentials). */
    static final Set<String> EXPIRED_OK = new HashSet<>(Arrays.asList("auth", "adult", "account", "username_availability",
            "status", "mobileLogs", "logs", "account_pushNotificationsToken", "account_photo"));

    /** Which methods each request_path_* name answers. */
    static boolean accepts(String name, String method) {
        switch (name) {
            case "auth": return method.equals("POST") || method.equals("DELETE");
            case "account": case "absenceAlert": case "messaging_quickMessages": return method.equals("GET") || method.equals("POST");
            case "calendarsEvents_book": return method.equals("POST") || method.equals("DELETE");
            case "attendancesKidJ_delete": case "absenceAlert_noAttendances": case "messaging_messages_delete":
            case "messaging_quickMessages_id": return method.equals("DELETE");
            case "messaging_groups_id": return method.equals("PUT") || method.equals("DELETE");
            case "status": case "mobileLogs": case "logs": case "account_pushNotificationsToken": case "account_photo":
            case "attendancesKidJ_post": case "anamnesis_post": case "medias": case "cards": case "attendancesAdult_self_post":
            case "greenPass_message_post": case "messaging_groups_post": case "messaging_groups_image":
            case "messaging_messages_post": case "messaging_messages_read": case "messaging_attachment":
            case "messaging_groups_id_silent":
                return method.equals("POST");
            default: return method.equals("GET");
        }
    }

    StubServer.Resp handle(StubServer.Req q) {
        String n = q.m.name;
        if (n.equals("auth")) return auth(q);
        if (n.equals("mobileLogs")) {
            for (Object row : list(q.json().get("userLogs"))) st.record("mobileLogs", row);
            return ok(obj());
        }
        q.session = guard(q);
        if (n.startsWith("messaging_")) return srv.messaging.handle(q);
        switch (n) {
            case "status": return status(q);
            case "adult": return ok(adultView(q.session, q.session.adultId));
            case "locations": return ok(locationsView(q.session));
            case "logs": st.record("logs", q.text()); return ok(obj());
            case "account": return q.method.equals("GET") ? ok(accountView(q.session)) : saveAccount(q);
            case "account_emailVerify": return emailVerify(q);
            case "account_photo": return ok(srv.uploads.create(q, "photo"));
            case "account_pushNotificationsToken": {
                Map<String, Object> b = q.json();
                b.put("date", Dates.dbNow());
                st.record("pushTokens", b);
                return ok(obj());
            }
            case "username_availability": {
                List<Object> found = new ArrayList<>();
                for (Map<String, Object> a : st.section("accounts"))
                    if (str(a.get("username")).equalsIgnoreCase(q.var("username").replace(" ", ""))
                            && !str(a.get("adult")).equals(q.session.adultId)) found.add(obj("id", a.get("adult")));
                return ok(obj("adults", found));
            }
            case "diary": return diary(q);
            case "mediasDocs": return mediasDocs(q);
            case "kidDocs": return kidDocs(q);
            case "calendarsEvents": return calendarEvents(q);
            case "calendarsEvents_id": return ok(eventView(q.session, event(q.var("id"))));
            case "calendarsEvents_book": return book(q);
            case "paymentsDeadlines": return paymentDeadlines(q);
            case "paymentsDeadlines_id": return paymentDeadline(q);
            case "absenceAlert": return absenceAlert(q);
            case "attendancesKidJ": return justifications(q);
            case "attendancesKidJ_post": return postJustification(q);
            case "attendancesKidJ_delete": return deleteJustification(q);
            case "anamnesis": return anamnesisList(q);
            case "anamnesis_models": return anamnesisModels(q);
            case "anamnesis_id": return anamnesisOne(q);
            case "anamnesis_post": return anamnesisPost(q);
            case "medias": return srv.uploads.medias(q);
            case "cards": return cards(q);
            case "obsLast": return obsLast(q);
            case "absenceAlert_report": return ok(absenceReport(q));
            case "absenceAlert_noAttendances": {
                staffOnly(q.session);
                st.record("noAttendancesReset", obj("location", q.var("location"), "day", Dates.dayKey(Dates.now()), "adult", q.session.adultId));
                return ok(obj());
            }
            case "attendancesAdult_self_get": return adultAttendances(q);
            case "attendancesAdult_self_post": return postAdultAttendance(q);
            case "greenPass_message_post": {
                staffOnly(q.session);
                Map<String, Object> b = q.json();
                b.put("adult", q.session.adultId);
                b.put("date", Dates.dbNow());
                st.record("greenPass", b);
                return ok(obj());
            }
            default: throw new StubServer.Fail(404, "general", "not served: " + n);
        }
    }

    static StubServer.Resp ok(Object body) { return new StubServer.Resp(200, body); }

    static StubServer.Fail fail(int code, String type, String mex) { return new StubServer.Fail(code, type, mex); }

    // ---- who is calling ---------------------------------------------------------------------------

    Map<String, Object> account(String username) {
        for (Map<String, Object> a : st.section("accounts"))
            if (str(a.get("username")).equalsIgnoreCase(username)) return a;
        return null;
    }

    Map<String, Object> accountOfAdult(String adultId) {
        for (Map<String, Object> a : st.section("accounts")) if (str(a.get("adult")).equals(adultId)) return a;
        return null;
    }

    StubServer.Session guard(StubServer.Req q) {
        StubServer.Session s = srv.sessionByToken(q.cookies.get("token"));
        if (s == null) throw fail(401, "auth_badToken", "missing or expired session");
        Map<String, Object> acc = account(s.username);
        if (acc == null || Boolean.FALSE.equals(acc.get("enabled"))) throw fail(403, "general_adultDisabled", "account disabled");
        String cust = Store.customerOf(s.adultId);
        Map<String, Object> c = customerDoc(cust);
        if (c != null && !bool(c.get("enable"))) throw fail(403, "general_customerDisabled", "customer disabled");
        if (q.m.vars.containsKey("CUSTOMER") && !q.var("CUSTOMER").equalsIgnoreCase(cust))
            throw fail(403, "general_adultNotAuthorized", "other customer");
        if (!EXPIRED_OK.contains(q.m.name) && passwordExpired(s.adultId)) throw fail(403, "adult_passwordExpired", "password expired");
        return s;
    }

    void staffOnly(StubServer.Session s) {
        if (!"employee".equals(s.userType)) throw fail(403, "general_adultBadType", "staff only");
    }

    Map<String, Object> customerDoc(String code) {
        for (Map<String, Object> c : st.docs("customer", null)) if (str(c.get("code")).equalsIgnoreCase(code)) return c;
        return null;
    }

    /** The customer's subscription module entry of a location ({} when none). */
    Map<String, Object> modules(String locationId) {
        Map<String, Object> c = customerDoc(Store.customerOf(locationId));
        for (Object m : list(c == null ? null : get(c, "subscription.modules")))
            if (locationId.equals(map(m).get("location"))) return map(m);
        return new LinkedHashMap<>();
    }

    /** Customer-level map overridden key by key by the location-level map (e.g. "prefs"). */
    Map<String, Object> merged(String locationId, String key) {
        Map<String, Object> out = new LinkedHashMap<>();
        Map<String, Object> c = customerDoc(Store.customerOf(locationId));
        if (c != null) out.putAll(map(c.get(key)));
        Map<String, Object> l = st.doc(locationId);
        if (l != null) out.putAll(map(l.get(key)));
        return out;
    }

    List<Map<String, Object>> kidsOfAdult(String adultId) {
        return st.docs("kid", k -> relation(k, adultId) != null);
    }

    static Map<String, Object> relation(Map<String, Object> kid, String adultId) {
        for (Object r : list(kid.get("relations"))) if (adultId.equals(map(r).get("adult"))) return map(r);
        return null;
    }

    static String firstLocation(Map<String, Object> d) {
        if (d.get("location") instanceof String) return (String) d.get("location");
        List<Object> l = list(d.get("locations"));
        return l.isEmpty() ? "" : str(l.get(0));
    }

    /** Locations the user works at (staff) or whose kids attend (parent). */
    List<String> locationsOf(StubServer.Session s) {
        Set<String> out = new LinkedHashSet<>();
        Map<String, Object> a = st.doc(s.adultId);
        if ("employee".equals(s.userType) && a != null) for (Object l : list(a.get("locations"))) out.add(str(l));
        for (Map<String, Object> k : kidsOfAdult(s.adultId)) for (Object l : list(k.get("locations"))) out.add(str(l));
        return new ArrayList<>(out);
    }

    /** A kid the caller may see: a parent's own kid, or a kid at one of the staff's locations. */
    Map<String, Object> kidFor(StubServer.Session s, String kidId) {
        Map<String, Object> k = st.doc(kidId);
        if (k == null || !"kid".equals(k.get("type"))) throw fail(404, "general", "no such kid");
        boolean mine = relation(k, s.adultId) != null;
        if (!mine && "employee".equals(s.userType)) {
            Map<String, Object> a = st.doc(s.adultId);
            for (Object l : list(k.get("locations"))) if (Store.contains(a == null ? null : a.get("locations"), l)) mine = true;
        }
        if (!mine) throw fail(403, "general_adultNotAuthorized", "not your kid");
        Map<String, Object> withId = new LinkedHashMap<>(k);
        withId.put("_id", kidId);
        return withId;
    }

    String adultName(String adultId) {
        Map<String, Object> a = st.doc(adultId);
        if (a == null) return "";
        return (str(a.get("name")) + " " + str(a.get("lastName"))).trim();
    }

    boolean passwordExpired(String adultId) {
        Map<String, Object> acc = accountOfAdult(adultId);
        if (acc == null) return false;
        if (bool(acc.get("passwordExpired"))) return true;
        Map<String, Object> a = st.doc(adultId);
        String loc = a == null ? "" : firstLocation(a);
        if (loc.isEmpty()) for (Map<String, Object> k : kidsOfAdult(adultId)) if (loc.isEmpty()) loc = firstLocation(k);
        long days = num(merged(loc, "prefs").get("passwordExpiration"), 0);
        long changed = Dates.parse(str(acc.get("passwordLastChange")));
        return days > 0 && changed > 0 && changed + days * 86400000L < Dates.now();
    }

    // ---- views ------------------------------------------------------------------------------------

    /** A kid as the REST API sends it to a parent (login "kids", adult "kids"). */
    Map<String, Object> kidView(Map<String, Object> kidWithId, String adultId) {
        Map<String, Object> k = Json.copy(kidWithId);
        String id = str(k.remove("_id"));
        k.put("id", id);
        String loc = firstLocation(k);
        Map<String, Object> sub = new LinkedHashMap<>(modules(loc));
        sub.remove("location");
        k.put("subscription", sub);
        Map<String, Object> rel = relation(kidWithId, adultId);
        k.put("allowedForDiary", rel != null && bool(rel.get("allowedForDiary")));
        k.put("allowedForDocument", rel != null && bool(rel.get("allowedForDocument")));
        Map<String, Object> prefs = merged(loc, "prefs");
        prefs.putAll(map(k.get("prefs")));
        Map<String, Object> pa = merged(loc, "prefsAttendance");
        pa.putAll(map(k.get("prefsAttendance")));
        Map<String, Object> alert = absencePrefs(k);
        String mode = str(pa.get("absenceAlertEnable"));
        alert.put("enableComputed", mode.equals("all") || (mode.equals("kid") && bool(alert.get("enable"))));
        pa.remove("anamnesisForms");
        pa.put("parentJustificationComputed", bool(pa.get("parentJustification")));
        pa.put("anamnesisParentComputed", bool(pa.get("anamnesisEnable")) && bool(pa.get("anamnesisParent")));
        Map<String, Object> out = new LinkedHashMap<>(prefs);
        out.put("diaryDownloadComputed", bool(prefs.get("diaryDownload")));
        out.put("mediaDownloadComputed", bool(prefs.get("mediaDownload")));
        out.put("prefsAbsenceAlert", alert);
        out.put("prefsAttendance", pa);
        k.put("prefs", out);
        return k;
    }

    static Map<String, Object> absencePrefs(Map<String, Object> kid) {
        Map<String, Object> a = obj("enable", false, "timeStart", "", "days", new ArrayList<>(), "contacts", new ArrayList<>());
        a.putAll(map(kid.get("prefsAbsenceAlert")));
        return a;
    }

    /** The caller's adult record (GET adult, login "adult"). */
    Map<String, Object> adultView(StubServer.Session s, String adultId) {
        Map<String, Object> a = Json.copy(st.doc(adultId));
        if (a == null) a = new LinkedHashMap<>();
        a.put("id", adultId);
        Map<String, Object> acc = accountOfAdult(adultId);
        if (acc != null) {
            a.put("username", acc.get("username"));
            a.put("passwordLastChange", str(acc.get("passwordLastChange")));
        }
        a.put("passwordExpired", passwordExpired(adultId));
        List<Object> kids = new ArrayList<>();
        String loc = "employee".equals(s.userType) ? firstLocation(a) : "";
        for (Map<String, Object> k : kidsOfAdult(adultId)) {
            kids.add(kidView(k, adultId));
            if (loc.isEmpty()) loc = firstLocation(k);
        }
        a.put("kids", kids);
        Map<String, Object> prefs = merged(loc, "prefs");
        a.put("prefsLocations", obj("messagingParentPermission", map(prefs.get("messagingParentPermission")),
                "messagingEmployeePermission", list(prefs.get("messagingEmployeePermission"))));
        return a;
    }

    List<Object> locationsView(StubServer.Session s) {
        List<Object> out = new ArrayList<>();
        for (String id : locationsOf(s)) {
            Map<String, Object> l = st.doc(id);
            if (l == null) continue;
            Map<String, Object> mods = new LinkedHashMap<>(modules(id));
            mods.remove("location");
            out.add(obj("id", id, "name", str(l.get("name")), "nameLong", str(l.get("nameLong")), "photo", str(l.get("photo")),
                    "old", bool(l.get("old")), "subscription", obj("modules", mods)));
        }
        return out;
    }

    // ---- session ----------------------------------------------------------------------------------

    private StubServer.Resp auth(StubServer.Req q) {
        if (q.method.equals("DELETE")) {
            StubServer.Session s = srv.sessionByToken(q.cookies.get("token"));
            if (s != null) srv.endSession(s);
            return ok(obj());
        }
        boolean login = q.header("Content-Type").toLowerCase().contains("json");
        StubServer.Session s;
        if (login) {
            Map<String, Object> b = q.json();
            if (!"mobileApp".equals(b.get("authSource"))) throw fail(400, "auth_authSourceInvalid", "authSource");
            String min = str(st.settings().get("minVersion"));
            if (!min.isEmpty() && compareVersions(str(b.get("version")), min) < 0) throw fail(400, "auth_badVersion", "update the app");
            String user = str(b.get("username")).replace(" ", "");
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> a : st.section("accounts")) if (str(a.get("username")).equalsIgnoreCase(user)) found.add(a);
            if (found.size() > 1) throw fail(401, "auth_multipleUsername", "several accounts have this username");
            if (found.isEmpty() || !str(found.get(0).get("password")).equals(str(b.get("password"))))
                throw fail(401, "auth_badLogin", "wrong username or password");
            Map<String, Object> acc = found.get(0);
            String adultId = str(acc.get("adult"));
            Map<String, Object> adult = st.doc(adultId);
            if (adult == null) throw fail(401, "auth_badLogin", "no adult for this account");
            if (Boolean.FALSE.equals(acc.get("enabled")) || bool(adult.get("disabled"))) throw fail(401, "auth_adultDisabled", "adult disabled");
            Map<String, Object> c = customerDoc(Store.customerOf(adultId));
            if (c != null && !bool(c.get("enable"))) throw fail(401, "auth_customerDisabled", "customer disabled");
            if (Boolean.FALSE.equals(acc.get("emailVerified"))) throw fail(401, "auth_emailNotVerified", "e-mail not verified");
            String type = ROLES.contains(str(adult.get("employeeRole"))) ? "employee" : "parent";
            s = srv.newSession(str(acc.get("username")), adultId, type);
        } else {
            StubServer.Session old = srv.sessionByToken(q.cookies.get("token"));
            if (old == null) throw fail(401, "auth_badToken", "missing or expired session");
            s = srv.newSession(old.username, old.adultId, old.userType);
        }
        Map<String, Object> out = obj("userType", s.userType, "expires", Dates.api(s.expires));
        if (login) {
            Map<String, Object> a = adultView(s, s.adultId);
            out.put("adult", a);
            out.put("kids", a.get("kids"));
            if (s.userType.equals("employee")) {
                List<Object> locs = new ArrayList<>();
                for (Object l : list(st.doc(s.adultId).get("locations"))) {
                    Map<String, Object> ld = st.doc(str(l));
                    if (ld != null) locs.add(obj("id", l, "name", str(ld.get("name")), "photo", str(ld.get("photo")), "old", bool(ld.get("old"))));
                }
                out.put("locations", locs);
            }
        }
        String exp = "; Path=/; Expires=" + Dates.cookie(s.expires);
        return ok(out).header("Set-Cookie", "token=" + s.token + exp).header("Set-Cookie", "SyncGatewaySession=" + s.sg + exp);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int k = 0; k < Math.max(x.length, y.length); k++) {
            long p = k < x.length ? num(x[k].replaceAll("\\D", ""), 0) : 0, r = k < y.length ? num(y[k].replaceAll("\\D", ""), 0) : 0;
            if (p != r) return Long.compare(p, r);
        }
        return 0;
    }

    private StubServer.Resp status(StubServer.Req q) {
        Map<String, String> f = q.form();
        Map<String, Object> rec = new LinkedHashMap<>(f);
        rec.put("adult", q.session.adultId);
        rec.put("source", q.var("source"));
        st.record("status", rec);
        Map<String, Object> set = st.settings();
        Map<String, Object> out = obj("version", str(set.get("version")), "minVersion", str(set.get("minVersion")),
                "messaging", map(set.get("messaging")), "media", map(set.get("media")),
                "ws_url", srv.wsUrl(), "date", Dates.api(Dates.now() + num(set.get("clockOffsetMinutes"), 0) * 60000));
        return ok(out);
    }

    // ---- account ----------------------------------------------------------------------------------

    static final String[] PUSH_KEYS = {"enable", "alertServiceNotEnabled", "attendances", "diaryGeneric", "diaryNotice",
            "diarySnackMorning", "diaryActivity", "diaryLunch", "diaryNap", "diaryPee", "diaryPoo", "diarySnackAfternoon",
            "diaryDinner", "medias", "calendarEvent", "messaging", "document", "paymentDeadline"};

    Map<String, Object> pushPrefs(Map<String, Object> acc) {
        Map<String, Object> p = new LinkedHashMap<>();
        for (String k : PUSH_KEYS) p.put(k, !k.equals("alertServiceNotEnabled"));
        p.put("delay", 0L);
        p.put("limit", "");
        p.putAll(map(acc.get("prefsPushNotifications")));
        return p;
    }

    private Map<String, Object> accountView(StubServer.Session s) {
        Map<String, Object> acc = account(s.username);
        Map<String, Object> a = st.doc(s.adultId);
        return obj("id", s.adultId, "username", acc.get("username"), "name", str(a.get("name")), "lastName", str(a.get("lastName")),
                "photo", str(a.get("photo")), "gender", str(a.get("gender")), "email", list(a.get("email")),
                "prefs", obj("prefsPushNotifications", pushPrefs(acc)));
    }

    private StubServer.Resp saveAccount(StubServer.Req q) {
        StubServer.Session s = q.session;
        Map<String, Object> b = q.json();
        Map<String, Object> acc = account(s.username);
        Map<String, Object> adult = new LinkedHashMap<>(st.doc(s.adultId));
        Map<String, Object> data = new LinkedHashMap<>();
        Map<String, Object> out = obj("accountData", data);
        if (b.containsKey("username") || b.containsKey("currentPassword")) {
            if (!str(acc.get("password")).equals(str(b.get("currentPassword")))) throw fail(400, "saveAccount_badOldPassword", "wrong password");
            String user = str(b.get("username")).replace(" ", "");
            if (!user.matches("[A-Za-z0-9._@+-]{4,64}")) throw fail(400, "saveAccount_badUsername", "at least 4 of: letters, digits . _ @ + -");
            Map<String, Object> other = account(user);
            if (other != null && other != acc) throw fail(400, "saveAccount_usernameExists", "username taken");
            Map<String, Object> np = map(b.get("newPasswords"));
            if (b.get("newPasswords") != null) {
                String p1 = str(np.get("newPassword")), p2 = str(np.get("newPasswordConfirm"));
                long min = num(st.settings().get("passwordMinLength"), 8);
                if (!p1.equals(p2) || p1.length() < min) throw fail(400, "saveAccount_badNewPassword", "at least " + min + " characters, typed twice");
                if (p1.equals(acc.get("password"))) throw fail(400, "saveAccount_oldNewPasswordsEqual", "same password");
                acc.put("password", p1);
                acc.put("passwordLastChange", Dates.dbNow());
                acc.put("passwordExpired", false);
            } else if (passwordExpired(s.adultId)) {
                throw fail(400, "saveAccount_badNewPassword", "the password expired: choose a new one");
            }
            acc.put("username", user);
            for (StubServer.Session x : srv.byToken.values()) if (x.adultId.equals(s.adultId)) x.username = user;
            adult.put("username", user.toLowerCase());
            data.put("username", user);
        }
        if (b.containsKey("email")) {
            List<Object> old = list(adult.get("email"));
            List<Object> now = new ArrayList<>();
            boolean sent = false;
            for (Object o : list(b.get("email"))) {
                Map<String, Object> e = map(o);
                String v = str(e.get("value")).trim();
                Map<String, Object> prev = null;
                for (Object p : old) if (str(map(p).get("value")).equalsIgnoreCase(v)) prev = map(p);
                boolean verified = prev != null && bool(prev.get("verified"));
                boolean isNew = prev == null;
                sent |= isNew;
                now.add(obj("value", v, "label", str(e.get("label")), "verified", verified, "verifyRunning",
                        isNew || (prev != null && bool(prev.get("verifyRunning")))));
            }
            long limit = num(st.settings().get("emailLimit"), 5);
            if (now.size() > limit) throw fail(400, "saveAccount_emailLimit", "at most " + limit + " addresses");
            boolean hadVerified = false, hasVerified = false;
            for (Object p : old) hadVerified |= bool(map(p).get("verified"));
            for (Object p : now) hasVerified |= bool(map(p).get("verified"));
            if (hadVerified && !hasVerified) throw fail(400, "saveAccount_emailRemoveNotAllowed", "keep one verified address");
            adult.put("email", now);
            data.put("email", now);
            out.put("emailVerifySent", sent);
        }
        if (b.containsKey("prefs")) {
            Map<String, Object> p = map(map(b.get("prefs")).get("prefsPushNotifications"));
            Map<String, Object> cur = pushPrefs(acc);
            cur.putAll(p);
            acc.put("prefsPushNotifications", cur);
            data.put("prefs", obj("prefsPushNotifications", cur));
        }
        if (b.containsKey("photo")) {
            Map<String, Object> ph = map(b.get("photo"));
            String url = ph.isEmpty() ? "" : srv.uploads.complete(ph, "photo");
            adult.put("photo", url);
            data.put("photo", url);
        }
        if (!adult.equals(st.doc(s.adultId))) st.put(s.adultId, adult);
        return ok(out);
    }

    private StubServer.Resp emailVerify(StubServer.Req q) {
        Map<String, Object> adult = new LinkedHashMap<>(st.doc(q.session.adultId));
        boolean found = false;
        for (Object o : list(adult.get("email")))
            if (str(map(o).get("value")).equalsIgnoreCase(q.var("email"))) { map(o).put("verifyRunning", true); found = true; }
        if (!found) throw fail(404, "general", "no such address");
        st.put(q.session.adultId, adult);
        st.record("emailVerify", obj("adult", q.session.adultId, "email", q.var("email")));
        return ok(obj());
    }

    // ---- parent screens ---------------------------------------------------------------------------

    private void needModule(String locationId, String... anyOf) {
        Map<String, Object> m = modules(locationId);
        for (String k : anyOf) if (bool(m.get(k))) return;
        throw fail(403, "general_subscriptionDisabled", "module " + String.join("/", anyOf) + " not in the subscription");
    }

    private StubServer.Resp diary(StubServer.Req q) {
        Map<String, Object> kid = kidFor(q.session, q.var("kid"));
        String kidId = str(kid.get("_id"));
        String loc = firstLocation(kid);
        needModule(loc, "diary");
        boolean parent = !q.var("device").equals("android-customer");
        if (parent && !kidView(kid, q.session.adultId).get("allowedForDiary").equals(true) && relation(kid, q.session.adultId) != null)
            throw fail(403, "general_adultNotAuthorized", "diary not allowed");
        String day = Dates.dayKey(q.var("date"));
        List<Map<String, Object>> att = st.docs("attendanceKid", a -> kidId.equals(a.get("kid")) && day.equals(Dates.dayKey(str(a.get("inDate")))));
        boolean present = !att.isEmpty();
        boolean onlyIfPresent = bool(merged(loc, "prefsDiary").get("postOnlyIfPresent"));
        List<Map<String, Object>> docs = st.docs("diary", d -> kidEntry(d, kidId) != null && day.equals(Dates.dayKey(str(d.get("date"))))
                && !Boolean.FALSE.equals(d.get("docActive")));
        docs.sort(Comparator.comparing((Map<String, Object> d) -> !bool(d.get("onTop"))).thenComparing(d -> Dates.key(str(d.get("date")))));
        List<Object> posts = new ArrayList<>();
        Map<String, Map<String, Object>> meals = new LinkedHashMap<>();
        String lastEdit = "";
        for (Map<String, Object> d : docs) {
            Map<String, Object> p = postView(d, kidId, onlyIfPresent && !present);
            Map<String, Object> th = map(p.get("tempHide"));
            if (parent && (bool(th.get("hidden")) || bool(th.get("noAttendance")))) continue;
            String m = str(d.get("mDate")).isEmpty() ? str(d.get("cDate")) : str(d.get("mDate"));
            if (Dates.key(m).compareTo(Dates.key(lastEdit)) > 0) lastEdit = m;
            String sub = str(d.get("subtype"));
            if (MEALS.contains(sub)) {
                Map<String, Object> meal = meals.get(sub);
                if (meal == null) {
                    meal = new LinkedHashMap<>(p);
                    meal.put("subposts", new ArrayList<>());
                    meals.put(sub, meal);
                    posts.add(meal);
                }
                Map<String, Object> sp = new LinkedHashMap<>(p);
                if (sp.get("food") != null) sp.put("name", sp.get("food"));
                list(meal.get("subposts")).add(sp);
            } else posts.add(p);
        }
        List<Object> attendances = new ArrayList<>();
        for (Map<String, Object> a : att)
            attendances.add(obj("inDate", str(a.get("inDate")), "inAdult", adultName(str(a.get("inAdult"))), "inDatePrint", Dates.printTime(str(a.get("inDate"))),
                    "outDate", str(a.get("outDate")), "outAdult", adultName(str(a.get("outAdult"))), "outDatePrint", Dates.printTime(str(a.get("outDate")))));
        Map<String, Object> kv = kidView(kid, q.session.adultId);
        List<Object> rels = new ArrayList<>();
        for (Object r : list(kid.get("relations"))) {
            Map<String, Object> rm = map(r);
            String friendly = str(rm.get("friendly"));
            if (friendly.isEmpty()) friendly = str(rm.get("kindDesc")).isEmpty() ? str(rm.get("kind")) : str(rm.get("kindDesc"));
            rels.add(obj("adult", rm.get("adult"), "kind", str(rm.get("kind")), "friendly", friendly));
        }
        kv.put("relations", rels);
        return ok(obj("kid", kv, "posts", posts, "attendances", attendances,
                "dates", obj("lastEdit", lastEdit, "lastEditPrint", Dates.printDateTime(lastEdit), "currDatePrint", Dates.printDay(day))));
    }

    static Map<String, Object> kidEntry(Map<String, Object> post, String kidId) {
        for (Object k : list(post.get("kids"))) if (kidId.equals(map(k).get("key"))) return map(k);
        return null;
    }

    /** One diary document as the parent diary shows it: the kid's own entry, tempHide, print dates. */
    private Map<String, Object> postView(Map<String, Object> d, String kidId, boolean noAttendance) {
        Map<String, Object> p = Json.copy(d);
        p.put("id", p.remove("_id"));
        Map<String, Object> ke = Json.copy(kidEntry(d, kidId));
        p.remove("kids");
        Map<String, Object> qty = obj("n", 0L, "text", "");
        qty.putAll(map(ke.get("qty")));
        ke.put("qty", qty);
        ke.put("text", str(ke.get("text")));
        ke.put("dateStopPrint", Dates.printTime(str(ke.get("dateStop"))));
        p.put("kid", ke);
        p.put("tempHide", obj("hidden", bool(d.get("hidden")) || bool(ke.get("hidden")), "noAttendance", noAttendance, "atTime", ""));
        p.put("datePrint", Dates.printTime(str(d.get("date"))));
        p.put("dateStopPrint", Dates.printTime(str(d.get("dateStop"))));
        List<Object> edits = new ArrayList<>();
        for (Object e : list(d.get("edits"))) {
            Map<String, Object> em = Json.copy(map(e));
            Map<String, Object> ad = map(em.get("adult"));
            if (str(ad.get("name")).isEmpty()) ad.put("name", adultName(str(ad.get("key"))));
            em.put("adult", ad);
            em.put("datePrint", Dates.printDateTime(str(em.get("date"))));
            edits.add(em);
        }
        // newest edit first
        java.util.Collections.reverse(edits);
        if (d.containsKey("edits")) p.put("edits", edits);
        List<Object> medias = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        List<Object> refs = new ArrayList<>(list(d.get("medias")));
        refs.addAll(list(ke.get("medias")));
        for (Object m : refs) {
            if (bool(map(m).get("hidden")) || !seen.add(str(map(m).get("key")))) continue;
            Map<String, Object> md = st.doc(str(map(m).get("key")));
            if (md != null && !bool(md.get("hidden")) && !str(md.get("file")).isEmpty()) medias.add(mediaView(str(map(m).get("key")), md, true));
        }
        p.put("tempMedias", medias);
        return p;
    }

    Map<String, Object> mediaView(String id, Map<String, Object> m, boolean download) {
        return obj("id", id, "date", str(m.get("date")), "mediaType", str(m.get("mediaType")), "width", num(m.get("width"), 0),
                "height", num(m.get("height"), 0), "file", str(m.get("file")), "duration", num(m.get("duration"), 0),
                "video", map(m.get("video")), "mediaDownload", download);
    }

    private StubServer.Resp mediasDocs(StubServer.Req q) {
        Map<String, Object> kid = kidFor(q.session, q.var("kid"));
        String kidId = str(kid.get("_id"));
        String from = Dates.dayKey(q.var("dateStart")), to = Dates.dayKey(q.var("dateStop"));
        boolean download = bool(map(kidView(kid, q.session.adultId).get("prefs")).get("mediaDownloadComputed"));
        List<Map<String, Object>> ms = st.docs("media", m -> {
            Map<String, Object> ke = kidEntry(m, kidId);
            String day = Dates.dayKey(str(m.get("date")));
            return ke != null && !bool(ke.get("hidden")) && !bool(m.get("hidden")) && !str(m.get("file")).isEmpty()
                    && (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0);
        });
        ms.sort(Comparator.comparing((Map<String, Object> m) -> Dates.key(str(m.get("date")))).reversed());
        long seek = num(q.var("nextSeek"), 0), limit = Math.max(1, num(q.var("limit"), 50));
        List<Object> out = new ArrayList<>();
        for (int k = (int) seek; k < ms.size() && out.size() < limit; k++) out.add(mediaView(str(ms.get(k).get("_id")), ms.get(k), download));
        long next = seek + out.size();
        return ok(obj("medias", out, "end", next >= ms.size(), "nextSeek", String.valueOf(next)));
    }

    private StubServer.Resp kidDocs(StubServer.Req q) {
        String kidId = str(kidFor(q.session, q.var("kid")).get("_id"));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> d : st.section("kidDocs")) {
            if (!kidId.equals(d.get("kid"))) continue;
            Map<String, Object> v = Json.copy(d);
            v.remove("kid");
            if (!v.containsKey("sizePrint")) v.put("sizePrint", sizePrint(num(d.get("size"), 0)));
            out.add(v);
        }
        return ok(out);
    }

    static String sizePrint(long b) {
        if (b < 1024) return b + " B";
        if (b < 1024 * 1024) return String.format(java.util.Locale.ROOT, "%.1f KB", b / 1024.0);
        return String.format(java.util.Locale.ROOT, "%.1f MB", b / 1048576.0);
    }

    // calendar events ------------------------------------------------------------------------------

    Map<String, Object> event(String id) {
        for (Map<String, Object> e : st.section("calendarEvents")) if (str(e.get("id")).equals(id)) return e;
        throw fail(404, "general", "no such event");
    }

    /** The caller's kids an event concerns (listed in "kids" or attending one of its "locations"). */
    List<Map<String, Object>> eventKids(StubServer.Session s, Map<String, Object> e) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> k : kidsOfAdult(s.adultId)) {
            boolean in = Store.contains(e.get("kids"), k.get("_id"));
            for (Object l : list(k.get("locations"))) in |= Store.contains(e.get("locations"), l);
            if (in) out.add(k);
        }
        return out;
    }

    Map<String, Object> eventView(StubServer.Session s, Map<String, Object> e) {
        List<Map<String, Object>> kids = eventKids(s, e);
        if (kids.isEmpty()) throw fail(403, "general_adultNotAuthorized", "not your event");
        Map<String, Object> v = Json.copy(e);
        List<Object> names = new ArrayList<>();
        for (Map<String, Object> k : kids) names.add(obj("key", k.get("_id"), "name", str(k.get("name")), "lastName", str(k.get("lastName"))));
        v.put("kids", names);
        v.remove("locations");
        if (e.get("book") instanceof Map) {
            Map<String, Object> b = map(e.get("book"));
            List<Object> regs = list(b.get("registrations"));
            List<Object> bk = new ArrayList<>();
            for (Map<String, Object> k : kids) {
                Object reg = null;
                for (Object r : regs)
                    if (str(map(r).get("kid")).equals(k.get("_id"))) reg = obj("adultName", adultName(str(map(r).get("adult"))), "date", map(r).get("date"));
                bk.add(obj("key", k.get("_id"), "name", str(k.get("name")), "lastName", str(k.get("lastName")), "registered", reg));
            }
            long max = num(b.get("max"), 0);
            v.put("book", obj("dateStart", str(b.get("dateStart")), "dateStop", str(b.get("dateStop")), "max", max,
                    "available", Math.max(0, max - regs.size()), "kids", bk));
        }
        return v;
    }

    private StubServer.Resp calendarEvents(StubServer.Req q) {
        boolean onlyBookable = q.var("onlyBookable").equals("yes");
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> e : st.section("calendarEvents"))
            if (!eventKids(q.session, e).isEmpty() && (!onlyBookable || e.get("book") instanceof Map)) all.add(e);
        all.sort(Comparator.comparing((Map<String, Object> e) -> Dates.key(str(e.get("date")))).reversed());
        long page = num(q.var("page"), 0), rows = Math.max(1, num(q.var("rowsPerPage"), 25));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> e : Store.page(all, page, rows)) out.add(eventView(q.session, e));
        return ok(obj("rows", out, "page", page));
    }

    private StubServer.Resp book(StubServer.Req q) {
        Map<String, Object> e = event(q.var("id"));
        String kidId = q.var("kid");
        boolean mine = false;
        for (Map<String, Object> k : eventKids(q.session, e)) mine |= k.get("_id").equals(kidId);
        if (!mine) throw fail(403, "general_adultNotAuthorized", "not your kid");
        if (!(e.get("book") instanceof Map)) throw fail(400, "general", "not bookable");
        Map<String, Object> b = map(e.get("book"));
        List<Object> regs = list(b.get("registrations"));
        b.put("registrations", regs);
        regs.removeIf(r -> kidId.equals(map(r).get("kid")) && q.method.equals("DELETE"));
        boolean already = false;
        for (Object r : regs) already |= kidId.equals(map(r).get("kid"));
        if (q.method.equals("POST") && !already) {
            String now = Dates.key(Dates.dbNow());
            String from = Dates.key(str(b.get("dateStart"))), to = Dates.key(str(b.get("dateStop")));
            if ((!from.isEmpty() && now.compareTo(from) < 0) || (!to.isEmpty() && now.compareTo(to) > 0)) throw fail(400, "general", "booking closed");
            if (regs.size() >= num(b.get("max"), 0)) throw fail(400, "general", "no places left");
            regs.add(obj("kid", kidId, "adult", q.session.adultId, "date", Dates.dbNow()));
        }
        return ok(eventView(q.session, e));
    }

    // payment deadlines ------------------------------------------------------------------------------

    Map<String, Object> deadlineView(Map<String, Object> d) {
        Map<String, Object> v = Json.copy(d);
        Map<String, Object> k = st.doc(str(d.get("kidId")));
        v.put("kidName", k == null ? "" : str(k.get("name")));
        v.put("kidLastName", k == null ? "" : str(k.get("lastName")));
        v.put("attachmentsCount", (long) list(d.get("attachments")).size());
        v.put("paid", str(d.get("paid")));
        return v;
    }

    private StubServer.Resp paymentDeadlines(StubServer.Req q) {
        boolean unpaid = "no".equals(Paths.query(q.rawQuery).get("paid"));
        Set<Object> kids = new HashSet<>();
        for (Map<String, Object> k : kidsOfAdult(q.session.adultId)) kids.add(k.get("_id"));
        boolean fees = false;
        for (Map<String, Object> k : kidsOfAdult(q.session.adultId)) fees |= bool(modules(firstLocation(k)).get("fees"));
        if (!fees) throw fail(403, "general_subscriptionDisabled", "module fees not in the subscription");
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> d : st.section("paymentDeadlines"))
            if (kids.contains(d.get("kidId")) && (!unpaid || str(d.get("paid")).isEmpty())) all.add(d);
        all.sort(Comparator.comparing((Map<String, Object> d) -> Dates.key(str(d.get("deadlineDate")))).reversed());
        long page = num(q.var("page"), 0), rows = Math.max(1, num(q.var("rowsPerPage"), 25));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> d : Store.page(all, page, rows)) out.add(deadlineView(d));
        return ok(obj("rows", out, "page", page));
    }

    private StubServer.Resp paymentDeadline(StubServer.Req q) {
        for (Map<String, Object> d : st.section("paymentDeadlines"))
            if (str(d.get("paymentDeadlineId")).equals(q.var("id"))) {
                kidFor(q.session, str(d.get("kidId")));
                return ok(deadlineView(d));
            }
        throw fail(404, "general", "no such deadline");
    }

    // absence alert and justifications ---------------------------------------------------------------

    private StubServer.Resp absenceAlert(StubServer.Req q) {
        Map<String, Object> kid = kidFor(q.session, q.var("kid"));
        String kidId = str(kid.get("_id"));
        String loc = q.var("location").isEmpty() ? firstLocation(kid) : q.var("location");
        needModule(loc, "attendances", "manualAttendances");
        Map<String, Object> pa = merged(loc, "prefsAttendance");
        if (q.method.equals("POST")) {
            Map<String, Object> b = q.json();
            Map<String, Object> doc = new LinkedHashMap<>(st.doc(kidId));
            Map<String, Object> alert = absencePrefs(doc);
            if ("employee".equals(q.session.userType) && relation(kid, q.session.adultId) == null) {
                alert.putAll(b);
            } else {
                if (!bool(pa.get("absenceAlertParentChangeTimeStart"))) throw fail(403, "general_adultNotAuthorized", "parents may not change the time");
                alert.put("timeStart", str(b.get("timeStart")));
            }
            doc.put("prefsAbsenceAlert", alert);
            st.put(kidId, doc);
            kid = st.doc(kidId);
        }
        return ok(obj("prefsAbsenceAlert", absencePrefs(kid),
                "prefsAttendance", obj("absenceAlertEnable", str(pa.get("absenceAlertEnable")).isEmpty() ? "no" : str(pa.get("absenceAlertEnable")),
                        "absenceAlertParentChangeTimeStart", bool(pa.get("absenceAlertParentChangeTimeStart")),
                        "absenceAlertTimeStart", str(pa.get("absenceAlertTimeStart")))));
    }

    private StubServer.Resp justifications(StubServer.Req q) {
        String kidId = str(kidFor(q.session, q.var("kid")).get("_id"));
        String from = Dates.dayKey(q.var("dateStart")), to = Dates.dayKey(q.var("dateStop"));
        List<Map<String, Object>> js = st.docs("attendanceKidJ", j -> {
            String d = Dates.dayKey(str(j.get("date")));
            return kidId.equals(j.get("kid")) && (from.isEmpty() || d.compareTo(from) >= 0) && (to.isEmpty() || d.compareTo(to) <= 0);
        });
        js.sort(Comparator.comparing(j -> Dates.key(str(j.get("date")))));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> j : js)
            out.add(obj("id", j.get("_id"), "date", Dates.DAY.format(java.time.LocalDate.parse(Dates.dayKey(str(j.get("date"))), java.time.format.DateTimeFormatter.BASIC_ISO_DATE)),
                    "adult", obj("name", str(map(j.get("adult")).get("name"))), "notes", str(j.get("notes")), "cDate", str(j.get("cDate"))));
        return ok(out);
    }

    private StubServer.Resp postJustification(StubServer.Req q) {
        Map<String, Object> b = q.json();
        Map<String, Object> kid = kidFor(q.session, str(b.get("kid")));
        String loc = firstLocation(kid);
        needModule(loc, "attendances", "manualAttendances");
        if (relation(kid, q.session.adultId) != null && !bool(map(map(kidView(kid, q.session.adultId).get("prefs")).get("prefsAttendance")).get("parentJustificationComputed")))
            throw fail(403, "general_adultNotAuthorized", "justifications not enabled");
        String from = Dates.dayKey(str(b.get("dateStart"))), to = Dates.dayKey(str(b.get("dateStop")));
        if (to.isEmpty()) to = from;
        String today = Dates.dayKey(Dates.now());
        if (from.isEmpty() || to.compareTo(from) < 0 || from.compareTo(today) < 0) throw fail(400, "attendancesJ_badDate", "bad dates");
        long maxDays = num(st.settings().get("justificationMaxDays"), 366);
        List<Object> ids = new ArrayList<>();
        String cust = Store.customerOf(str(kid.get("_id")));
        Map<String, Object> c = customerDoc(cust);
        for (String d = from; d.compareTo(to) <= 0; d = Dates.nextDay(d)) {
            if (ids.size() >= maxDays) throw fail(400, "attendancesJ_badDate", "too many days");
            String id = srv.newDocId(cust, "attendanceKidJ", d);
            String now = Dates.dbNow();
            st.put(id, obj("type", "attendanceKidJ", "customer", c == null ? "" : c.get("_id"), "kid", kid.get("_id"),
                    "date", Dates.dbOfDay(d), "adult", obj("key", q.session.adultId, "name", adultName(q.session.adultId)),
                    "notes", str(b.get("notes")), "locations", list(kid.get("locations")), "cDate", now, "mDate", now, "docActive", true));
            ids.add(id);
        }
        return ok(obj("ids", ids));
    }

    private StubServer.Resp deleteJustification(StubServer.Req q) {
        Map<String, Object> j = st.doc(q.var("id"));
        if (j == null || !"attendanceKidJ".equals(j.get("type"))) throw fail(404, "general", "no such justification");
        kidFor(q.session, str(j.get("kid")));
        st.delete(q.var("id"));
        return ok(obj());
    }

    // anamnesis ----------------------------------------------------------------------------------------

    static String anamnesisKid(Map<String, Object> a) {
        Object k = a.get("kid");
        return k instanceof Map ? str(map(k).get("key")) : str(k);
    }

    private StubServer.Resp anamnesisList(StubServer.Req q) {
        String kidId = str(kidFor(q.session, q.var("kid")).get("_id"));
        String from = Dates.dayKey(q.var("dateStart")), to = Dates.dayKey(q.var("dateStop"));
        List<Map<String, Object>> all = st.docs("anamnesis", a -> {
            String d = Dates.dayKey(str(a.get("date")));
            return kidId.equals(anamnesisKid(a)) && (from.isEmpty() || d.compareTo(from) >= 0) && (to.isEmpty() || d.compareTo(to) <= 0);
        });
        Comparator<Map<String, Object>> c = Comparator.comparing(a -> Dates.key(str(a.get("date"))));
        all.sort(q.var("sort").equals("desc") ? c.reversed() : c);
        long page = num(q.var("page"), 0), rows = Math.max(1, num(q.var("rowsPerPage"), 25));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> a : Store.page(all, page, rows)) { Map<String, Object> v = Json.copy(a); v.put("id", v.remove("_id")); out.add(v); }
        return ok(obj("rows", out, "page", page));
    }

    private StubServer.Resp anamnesisModels(StubServer.Req q) {
        Map<String, Object> kid = kidFor(q.session, q.var("kid"));
        List<Object> out = new ArrayList<>();
        for (Object l : list(kid.get("locations"))) {
            Map<String, Object> ld = st.doc(str(l));
            Map<String, Object> pa = merged(str(l), "prefsAttendance");
            if (ld == null || !bool(pa.get("anamnesisEnable"))) continue;
            List<Object> models = new ArrayList<>();
            for (Object f : list(pa.get("anamnesisForms"))) {
                Map<String, Object> fm = map(f);
                if (str(fm.get("personType")).isEmpty() || "kid".equals(fm.get("personType"))) {
                    if (relation(kid, q.session.adultId) != null && Boolean.FALSE.equals(fm.get("parentEdit"))) continue;
                    models.add(fm);
                }
            }
            out.add(obj("id", l, "name", str(ld.get("name")), "models", models));
        }
        return ok(out);
    }

    private StubServer.Resp anamnesisOne(StubServer.Req q) {
        Map<String, Object> a = st.doc(q.var("id"));
        if (a == null || !"anamnesis".equals(a.get("type"))) throw fail(404, "general", "no such anamnesis");
        kidFor(q.session, anamnesisKid(a));
        Map<String, Object> v = Json.copy(a);
        v.put("id", q.var("id"));
        return ok(v);
    }

    private StubServer.Resp anamnesisPost(StubServer.Req q) {
        Map<String, Object> b = q.json();
        Map<String, Object> kid = kidFor(q.session, anamnesisKid(b));
        String id = str(b.remove("id"));
        b.remove("internalId");
        Map<String, Object> old = id.isEmpty() ? null : st.doc(id);
        if (old != null && !Boolean.FALSE.equals(b.get("parentEdit")) && !anamnesisKid(old).equals(kid.get("_id"))) throw fail(403, "general_adultNotAuthorized", "other kid");
        String now = Dates.dbNow();
        if (old == null) {
            String date = str(b.get("date")).isEmpty() ? now : str(b.get("date"));
            id = srv.newDocId(Store.customerOf(str(kid.get("_id"))), "anamnesis", Dates.dayKey(date));
            b.put("date", date);
            b.put("cDate", now);
        }
        Map<String, Object> c = customerDoc(Store.customerOf(str(kid.get("_id"))));
        b.put("type", "anamnesis");
        b.put("customer", c == null ? "" : c.get("_id"));
        if (!(b.get("kid") instanceof Map)) b.put("kid", obj("key", kid.get("_id"), "name", (str(kid.get("name")) + " " + str(kid.get("lastName"))).trim()));
        if (str(b.get("location")).isEmpty()) b.put("location", firstLocation(kid));
        b.remove("locationName");
        b.put("mDate", now);
        b.put("docActive", true);
        st.put(id, b);
        Map<String, Object> v = Json.copy(b);
        v.put("id", id);
        return ok(v);
    }

    // ---- staff ------------------------------------------------------------------------------------

    private StubServer.Resp cards(StubServer.Req q) {
        staffOnly(q.session);
        Map<String, String> f = q.form();
        String person = str(f.get("person")), card = str(f.get("card"));
        Map<String, Object> p = st.doc(person);
        if (p == null || card.isEmpty() || !Store.customerOf(person).equals(Store.customerOf(q.session.adultId)))
            throw fail(400, "general_missingReqParams", "person and card needed");
        for (Map<String, Object> other : st.docs(null, d -> Store.contains(d.get("cards"), card) && !person.equals(d.get("_id")))) {
            String oid = str(other.remove("_id"));
            list(other.get("cards")).remove(card);
            st.put(oid, other);
        }
        Map<String, Object> np = new LinkedHashMap<>(p);
        List<Object> cards = new ArrayList<>(list(p.get("cards")));
        if (!cards.contains(card)) cards.add(card);
        np.put("cards", cards);
        st.put(person, np);
        return ok(obj("person", person, "cards", cards));
    }

    private StubServer.Resp obsLast(StubServer.Req q) {
        staffOnly(q.session);
        String kidId = str(kidFor(q.session, q.var("kid")).get("_id"));
        needModule(firstLocation(st.doc(kidId)), "obs");
        List<Map<String, Object>> all = st.docs("obs", o -> kidId.equals(map(o.get("kid")).get("key"))
                && q.var("obsModel").equals(map(o.get("obsModel")).get("key")) && !bool(o.get("draft")) && !bool(o.get("hidden")));
        if (all.isEmpty()) return new StubServer.Resp(404, obj("type", "", "errorMex", "no observation"));
        all.sort(Comparator.comparing(o -> Dates.key(str(o.get("date")))));
        Map<String, Object> v = Json.copy(all.get(all.size() - 1));
        v.put("id", v.remove("_id"));
        return ok(v);
    }

    private Map<String, Object> absenceReport(StubServer.Req q) {
        staffOnly(q.session);
        String loc = q.var("location");
        Map<String, Object> cls = st.doc(q.var("class"));
        if (cls == null) throw fail(404, "general", "no such class");
        Map<String, Object> pa = merged(loc, "prefsAttendance");
        String mode = str(pa.get("absenceAlertEnable"));
        String today = Dates.dayKey(Dates.now());
        boolean reset = false;
        for (Object r : st.received("noAttendancesReset")) reset |= loc.equals(map(r).get("location")) && today.equals(map(r).get("day"));
        // no kid attendance at all today at the location: the alerts are held back (reset) until staff restart them
        boolean held = !reset && !(mode.equals("no") || mode.isEmpty()) && st.docs("attendanceKid",
                a -> today.equals(Dates.dayKey(str(a.get("inDate")))) && list(a.get("locations")).contains(loc)).isEmpty();
        String nowTime = Dates.PRINT_TIME.format(java.time.LocalTime.now(Dates.zone));
        List<Object> kids = new ArrayList<>();
        int missing = 0;
        for (Object ko : list(cls.get("kids"))) {
            String kidId = str(map(ko).get("kid"));
            Map<String, Object> kid = st.doc(kidId);
            if (kid == null) continue;
            Map<String, Object> alert = absencePrefs(kid);
            boolean enabled = mode.equals("all") || (mode.equals("kid") && bool(alert.get("enable")));
            String start = str(alert.get("timeStart")).isEmpty() ? str(pa.get("absenceAlertTimeStart")) : str(alert.get("timeStart"));
            long att = st.docs("attendanceKid", a -> kidId.equals(a.get("kid")) && today.equals(Dates.dayKey(str(a.get("inDate"))))).size();
            long just = st.docs("attendanceKidJ", a -> kidId.equals(a.get("kid")) && today.equals(Dates.dayKey(str(a.get("date"))))).size();
            boolean due = enabled && att == 0 && just == 0 && !start.isEmpty() && nowTime.compareTo(start) >= 0;
            String status = !enabled ? "" : due ? (held ? "aborted" : "completed") : "enabled";
            boolean sms = false, voice = false;
            for (Object c : list(alert.get("contacts"))) { sms |= bool(map(c).get("sms")); voice |= bool(map(c).get("voice")); }
            if (due && !held) missing++;
            Map<String, Object> row = obj("id", kidId, "enabled", enabled, "msg", due ? "absent, no justification" : "", "msgDanger", due && !held ? "alert sent" : "",
                    "msgWarning", enabled && att == 0 && just == 0 && !due ? "alert at " + start : "", "timeStart", start,
                    "pushNotificationStatus", status, "smsStatus", sms ? status : "", "voiceStatus", voice ? status : "",
                    "attendancesJ", just, "attendances", att);
            // each row carries the kid's own fields: the app builds the row's KidInfo from it
            for (String f : new String[]{"customer", "name", "lastName", "birthDate", "photo", "gender"}) row.put(f, kid.get(f));
            kids.add(row);
        }
        return obj("general", obj("msg", missing + " alerts sent", "msgDanger", missing > 0 ? missing + " kids absent without justification" : "",
                "msgWarning", mode.equals("no") || mode.isEmpty() ? "absence alert disabled" : "", "noAttendancesReset", held), "kids", kids);
    }

    private StubServer.Resp adultAttendances(StubServer.Req q) {
        staffOnly(q.session);
        String from = Dates.dayKey(q.var("dateStart")), to = Dates.dayKey(q.var("dateStop"));
        List<Map<String, Object>> all = st.docs("attendanceAdult", a -> {
            String d = Dates.dayKey(str(a.get("inDate")));
            return q.session.adultId.equals(a.get("adult")) && (from.isEmpty() || d.compareTo(from) >= 0) && (to.isEmpty() || d.compareTo(to) <= 0);
        });
        all.sort(Comparator.comparing(a -> Dates.key(str(a.get("inDate")))));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> a : all) {
            List<Object> names = new ArrayList<>();
            for (Object l : list(a.get("locations"))) { Map<String, Object> ld = st.doc(str(l)); names.add(obj("name", ld == null ? "" : str(ld.get("name")))); }
            out.add(obj("id", a.get("_id"), "inDate", str(a.get("inDate")), "outDate", str(a.get("outDate")), "inManual", bool(a.get("inManual")),
                    "outManual", bool(a.get("outManual")), "locationsName", names));
        }
        return ok(out);
    }

    private StubServer.Resp postAdultAttendance(StubServer.Req q) {
        staffOnly(q.session);
        Map<String, Object> b = q.json();
        String loc = str(b.get("location"));
        String me = q.session.adultId;
        if (!Store.contains(st.doc(me).get("locations"), loc)) throw fail(403, "general_adultNotAuthorized", "not your location");
        needModule(loc, "attendances", "manualAttendances");
        boolean manual = !str(b.get("date")).isEmpty();
        String mode = str(merged(loc, "prefsAttendance").get("employeeSelfTT"));
        if (!mode.contains(manual ? "write" : "live")) throw fail(403, "general_adultNotAuthorized", "self time tracking (" + (manual ? "write" : "live") + ") not enabled");
        String date = manual ? str(b.get("date")) : Dates.dbNow();
        String k = Dates.key(date);
        List<Map<String, Object>> mine = st.docs("attendanceAdult", a -> me.equals(a.get("adult")));
        Map<String, Object> open = null;
        for (Map<String, Object> a : mine) {
            if (str(a.get("outDate")).isEmpty()) { open = a; continue; }
            if (k.compareTo(Dates.key(str(a.get("inDate")))) > 0 && k.compareTo(Dates.key(str(a.get("outDate")))) < 0)
                throw fail(400, "attendances_innerDate", "inside another attendance");
        }
        String now = Dates.dbNow();
        if (open != null) {
            if (k.compareTo(Dates.key(str(open.get("inDate")))) < 0) throw fail(400, "attendances_innerDate", "before the open entry");
            String id = str(open.remove("_id"));
            open.put("outDate", date);
            open.put("outManual", manual);
            open.put("outAdult", me);
            open.put("mDate", now);
            st.put(id, open);
            return ok(obj("id", id, "inDate", open.get("inDate"), "outDate", date));
        }
        Map<String, Object> c = customerDoc(Store.customerOf(loc));
        String id = srv.newDocId(Store.customerOf(loc), "attendanceAdult", Dates.dayKey(date));
        st.put(id, obj("type", "attendanceAdult", "customer", c == null ? "" : c.get("_id"), "adult", me, "inDate", date, "inManual", manual,
                "inAdult", me, "outDate", "", "outManual", false, "outAdult", "", "locations", new ArrayList<>(List.of(loc)),
                "cDate", now, "mDate", now, "docActive", true));
        return ok(obj("id", id, "inDate", date, "outDate", ""));
    }
}
