// Stands in for the app's servers (test stub): the messaging REST endpoints (groups, messages,
// read marks, notifications, attachments, recipients, quick messages). Sent messages are kept in
// the "messages" section and pushed to the members' WebSockets (WsPush). Groups live in
// "messagingGroups", quick messages in "quickMessages".
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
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

final class Messaging {

    private final StubServer srv;
    private final Store st;
    private long counter = 0;

    Messaging(StubServer srv) { this.srv = srv; this.st = srv.store; }

    StubServer.Resp handle(StubServer.Req q) {
        String me = q.session.adultId;
        switch (q.m.name) {
            case "messaging_lastMessages": return lastMessages(q);
            case "messaging_groups_id_onlyHeader": return Api.ok(groupView(memberGroup(q.var("id"), me), me));
            case "messaging_groups_post": return newGroup(q);
            case "messaging_groups_id": return q.method.equals("DELETE") ? removeGroup(q) : editGroup(q);
            case "messaging_groups_id_silent": {
                Map<String, Object> g = memberGroup(q.var("id"), me);
                Map<String, Object> self = map(g.get("self"));
                Map<String, Object> mine = map(self.get(me));
                mine.put("silentToDate", str(q.json().get("silentToDate")));
                self.put(me, mine);
                g.put("self", self);
                return Api.ok(groupView(g, me));
            }
            case "messaging_groups_image": return Api.ok(srv.uploads.create(q, "groupImage"));
            case "messaging_attachment": return Api.ok(srv.uploads.create(q, "attachment"));
            case "messaging_messages_get": return messages(q);
            case "messaging_messages_post": return post(q);
            case "messaging_messages_read": return read(q);
            case "messaging_messages_delete": return delete(q);
            case "messaging_messages_notifications": {
                Map<String, Object> m = message(q.var("id"));
                Map<String, Object> g = memberGroup(str(m.get("groupId")), me);
                List<Object> adults = new ArrayList<>();
                for (String a : members(g)) {
                    if (a.equals(m.get("authorId"))) continue;
                    Map<String, Object> p = person(a);
                    p.put("readDate", str(map(m.get("read")).get(a)));
                    p.put("deliveredDate", str(map(m.get("delivered")).get(a)));
                    adults.add(p);
                }
                return Api.ok(obj("message", messageView(m, me), "group", groupView(g, me), "adults", adults));
            }
            case "messaging_attachment_id": {
                Map<String, Object> m = message(q.var("id"));
                memberGroup(str(m.get("groupId")), me);
                Map<String, Object> a = map(m.get("attachment"));
                if (a.isEmpty() || "deleted".equals(m.get("status"))) throw Api.fail(404, "general", "no attachment");
                return Api.ok(obj("downloadUrl", str(a.get("file")), "message", obj("id", m.get("id"), "attachment",
                        obj("name", str(a.get("name")), "ext", str(a.get("ext")), "type", str(a.get("type"))))));
            }
            case "messaging_recipients": return recipients(q);
            case "messaging_usersReplyOfAdult": {
                Map<String, Object> a = st.doc(q.var("adult"));
                if (a == null) throw Api.fail(404, "general", "no such adult");
                Object v = a.get("messagingUsersReply");
                if (!(v instanceof Boolean)) v = !Boolean.FALSE.equals(srv.api.merged(Api.firstLocation(a).isEmpty()
                        ? srv.api.locationsOf(q.session).stream().findFirst().orElse("") : Api.firstLocation(a), "prefs").get("messagingUsersReply"));
                return Api.ok(obj("usersReply", v));
            }
            case "messaging_quickMessages": {
                if (q.method.equals("POST")) {
                    String text = str(q.json().get("text")).trim();
                    if (text.isEmpty()) throw Api.fail(400, "general_missingReqParams", "text");
                    Map<String, Object> qm = obj("id", Store.customerOf(me) + ".quickMessage." + srv.randomId(12), "adult", me, "text", text);
                    st.section("quickMessages").add(qm);
                    return Api.ok(obj("id", qm.get("id"), "text", text));
                }
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> qm : st.section("quickMessages"))
                    if (me.equals(qm.get("adult"))) out.add(obj("id", qm.get("id"), "text", qm.get("text")));
                return Api.ok(out);
            }
            case "messaging_quickMessages_id": {
                boolean removed = st.section("quickMessages").removeIf(qm -> me.equals(qm.get("adult")) && q.var("id").equals(qm.get("id")));
                if (!removed) throw Api.fail(404, "general", "no such quick message");
                return Api.ok(obj());
            }
            default: throw Api.fail(404, "general", "not served: " + q.m.name);
        }
    }

    // ---- data -------------------------------------------------------------------------------------

    Map<String, Object> group(String id) {
        for (Map<String, Object> g : st.section("messagingGroups")) if (str(g.get("id")).equals(id)) return g;
        throw Api.fail(404, "general", "no such group");
    }

    Map<String, Object> memberGroup(String id, String adult) {
        Map<String, Object> g = group(id);
        if (!members(g).contains(adult)) throw Api.fail(403, "general_adultNotAuthorized", "not a member");
        return g;
    }

    Map<String, Object> message(String id) {
        for (Map<String, Object> m : st.section("messages")) if (str(m.get("id")).equals(id)) return m;
        throw Api.fail(404, "general", "no such message");
    }

    /** Admins, users and (for a synchronized group) the parents of the kids of its classes. */
    Set<String> members(Map<String, Object> g) {
        Set<String> out = new LinkedHashSet<>();
        for (Object a : list(g.get("admins"))) out.add(str(a));
        for (Object a : list(g.get("users"))) out.add(str(a));
        if (bool(g.get("synced")))
            for (Object c : list(g.get("syncedClasses"))) {
                Map<String, Object> cls = st.doc(str(c));
                for (Object k : list(cls == null ? null : cls.get("kids"))) {
                    Map<String, Object> kid = st.doc(str(map(k).get("kid")));
                    for (Object r : list(kid == null ? null : kid.get("relations"))) out.add(str(map(r).get("adult")));
                }
            }
        return out;
    }

    String adultType(Map<String, Object> g, String adult) { return Store.contains(g.get("admins"), adult) ? "admin" : "user"; }

    List<Map<String, Object>> groupMessages(String groupId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : st.section("messages")) if (groupId.equals(m.get("groupId"))) out.add(m);
        out.sort(Comparator.comparing((Map<String, Object> m) -> str(m.get("id")).toLowerCase()).reversed());
        return out;
    }

    String kidsOf(String adult) {
        List<String> n = new ArrayList<>();
        for (Map<String, Object> k : srv.api.kidsOfAdult(adult)) n.add(str(k.get("name")));
        return String.join(", ", n);
    }

    Map<String, Object> person(String adult) {
        Map<String, Object> a = st.doc(adult);
        if (a == null) a = new LinkedHashMap<>();
        return obj("id", adult, "firstName", str(a.get("name")), "name", str(a.get("name")), "lastName", str(a.get("lastName")),
                "photo", str(a.get("photo")), "gender", str(a.get("gender")), "kids", kidsOf(adult));
    }

    Map<String, Object> messageView(Map<String, Object> m, String viewer) {
        Map<String, Object> g = group(str(m.get("groupId")));
        String author = str(m.get("authorId"));
        Map<String, Object> a = st.doc(author);
        Map<String, Object> read = map(m.get("read"));
        boolean readAll = true;
        for (String x : members(g)) if (!x.equals(author) && !read.containsKey(x)) readAll = false;
        Map<String, Object> v = obj("id", m.get("id"), "groupId", m.get("groupId"), "type", str(m.get("type")),
                "status", str(m.get("status")).isEmpty() ? "active" : m.get("status"), "authorId", author,
                "authorType", adultType(g, author), "authorFirstName", a == null ? "" : str(a.get("name")),
                "authorLastName", a == null ? "" : str(a.get("lastName")), "authorKids", kidsOf(author),
                "text", str(m.get("text")), "createdDate", str(m.get("createdDate")),
                "deliveredDate", str(map(m.get("delivered")).get(viewer)), "readAll", readAll,
                "readSelf", viewer.equals(author) || read.containsKey(viewer));
        if (!str(m.get("replyMessageId")).isEmpty()) {
            for (Map<String, Object> r : st.section("messages"))
                if (r.get("id").equals(m.get("replyMessageId"))) {
                    Map<String, Object> rv = messageView(obj("id", r.get("id"), "groupId", r.get("groupId"), "type", r.get("type"),
                            "status", r.get("status"), "authorId", r.get("authorId"), "text", r.get("text"), "createdDate", r.get("createdDate"),
                            "attachment", r.get("attachment"), "read", r.get("read"), "delivered", r.get("delivered")), viewer);
                    v.put("replyMessage", rv);
                }
        }
        if (m.get("attachment") instanceof Map) v.put("attachment", Json.copy(m.get("attachment")));
        if (m.get("serviceData") instanceof Map) v.put("serviceData", Json.copy(m.get("serviceData")));
        if ("deleted".equals(m.get("status"))) {
            v.put("text", "");
            v.remove("attachment");
            v.put("deletedData", Json.copy(m.get("deletedData")));
        }
        return v;
    }

    Map<String, Object> groupView(Map<String, Object> g, String viewer) {
        List<Object> admins = new ArrayList<>(), users = new ArrayList<>(), classes = new ArrayList<>();
        for (Object a : list(g.get("admins"))) admins.add(person(str(a)));
        for (String u : members(g)) if (!Store.contains(g.get("admins"), u)) users.add(person(u));
        for (Object c : list(g.get("syncedClasses"))) {
            Map<String, Object> cd = st.doc(str(c));
            if (cd != null) classes.add(obj("id", c, "name", str(cd.get("name")), "dateStart", str(cd.get("dateStart")),
                    "dateStop", str(cd.get("dateStop")), "photo", str(cd.get("photo"))));
        }
        String name = str(g.get("groupName"));
        Set<String> kidNames = new LinkedHashSet<>();
        for (String u : members(g)) if (!u.equals(viewer) && !kidsOf(u).isEmpty()) kidNames.add(kidsOf(u));
        if ("o2o".equals(g.get("type")) && name.isEmpty())
            for (String u : members(g)) if (!u.equals(viewer)) name = srv.api.adultName(u);
        Map<String, Object> self = map(map(g.get("self")).get(viewer));
        List<Map<String, Object>> ms = groupMessages(str(g.get("id")));
        return obj("id", g.get("id"), "type", str(g.get("type")), "status", str(g.get("status")).isEmpty() ? "active" : g.get("status"),
                "groupName", name, "description", str(g.get("description")), "image", str(g.get("image")), "kids", String.join(", ", kidNames),
                "createdDate", str(g.get("createdDate")), "createdAdultId", str(g.get("createdAdultId")),
                "createdAdultName", srv.api.adultName(str(g.get("createdAdultId"))), "admins", admins, "users", users,
                "syncedClasses", classes, "synced", bool(g.get("synced")), "syncedDate", bool(g.get("synced")) ? str(g.get("createdDate")) : null,
                "usersReply", bool(g.get("usersReply")), "usersReplyFixed", bool(g.get("usersReplyFixed")), "onlyAdmins", bool(g.get("onlyAdmins")),
                "selfData", obj("adultType", adultType(g, viewer), "lastMessageReadId", str(self.get("lastMessageReadId")),
                        "silentToDate", str(self.get("silentToDate"))),
                "lastMessage", ms.isEmpty() ? null : messageView(ms.get(0), viewer));
    }

    // ---- group changes (from the group screen, or called through StubServer) ------------------------

    /** Deletes a group with its messages and pushes group-delete to its members. */
    void deleteGroup(String groupId) {
        Map<String, Object> g = group(groupId);
        Set<String> mem = members(g);
        st.section("messagingGroups").remove(g);
        st.section("messages").removeIf(m -> groupId.equals(m.get("groupId")));
        for (String a : mem) srv.ws.push(a, "group-delete", obj("id", groupId));
    }

    /** The group of which this adult is an admin; anyone else is refused. */
    private Map<String, Object> adminGroup(String id, String adult) {
        Map<String, Object> g = memberGroup(id, adult);
        if (!adultType(g, adult).equals("admin")) throw Api.fail(403, "general_adultNotAuthorized", "not an admin of the group");
        return g;
    }

    private StubServer.Resp removeGroup(StubServer.Req q) {
        deleteGroup(str(adminGroup(q.var("id"), q.session.adultId).get("id")));
        return Api.ok(obj());
    }

    /**
     * Changes what the body holds: groupName, description, usersReply, image (an upload, or empty
     * to remove it), admins, users, syncedClasses, status. Members who leave get group-delete, the
     * others group-change.
     */
    private StubServer.Resp editGroup(StubServer.Req q) {
        String me = q.session.adultId;
        Map<String, Object> g = adminGroup(q.var("id"), me);
        Map<String, Object> b = q.json();
        Map<String, Object> next = new LinkedHashMap<>(g);
        for (String k : new String[] {"groupName", "description"}) if (b.containsKey(k)) next.put(k, str(b.get(k)));
        if (b.containsKey("usersReply") && !bool(g.get("usersReplyFixed"))) next.put("usersReply", bool(b.get("usersReply")));
        if (b.containsKey("status")) next.put("status", "archived".equals(b.get("status")) ? "archived" : "active");
        for (String k : new String[] {"admins", "users", "syncedClasses"}) if (b.containsKey(k)) next.put(k, new ArrayList<>(list(b.get(k))));
        List<Object> users = new ArrayList<>(list(next.get("users")));
        users.removeAll(list(next.get("admins")));
        next.put("users", users);
        if (list(next.get("admins")).isEmpty()) throw Api.fail(400, "general_missingReqParams", "admins");
        checkSize(members(next));
        if (b.get("image") instanceof Map)
            next.put("image", map(b.get("image")).isEmpty() ? "" : srv.uploads.complete(map(b.get("image")), "groupImage"));
        Set<String> before = members(g);
        g.putAll(next);
        Set<String> after = members(g);
        before.removeAll(after);
        for (String a : before) srv.ws.push(a, "group-delete", obj("id", g.get("id")));
        for (String a : after)
            srv.ws.push(a, "group-change", obj("id", g.get("id"), "group", groupView(g, a), "recipient", obj("type", adultType(g, a)),
                    "events", obj("new", false, "data", true, "adultType", true, "status", b.containsKey("status"))));
        return Api.ok(groupView(g, me));
    }

    // ---- requests ---------------------------------------------------------------------------------

    private StubServer.Resp lastMessages(StubServer.Req q) {
        String me = q.session.adultId;
        String status = q.var("status").isEmpty() ? "active" : q.var("status");
        List<Map<String, Object>> gs = new ArrayList<>();
        for (Map<String, Object> g : st.section("messagingGroups"))
            if (members(g).contains(me) && status.equals(str(g.get("status")).isEmpty() ? "active" : g.get("status"))) gs.add(g);
        gs.sort(Comparator.comparing((Map<String, Object> g) -> {
            List<Map<String, Object>> ms = groupMessages(str(g.get("id")));
            return ms.isEmpty() ? Dates.key(str(g.get("createdDate"))) : Dates.key(str(ms.get(0).get("createdDate")));
        }).reversed());
        int from = (int) num(q.var("offset"), 0), limit = (int) Math.max(1, num(q.var("limit"), 25));
        List<Object> out = new ArrayList<>();
        for (int k = from; k < gs.size() && out.size() < limit; k++) out.add(groupView(gs.get(k), me));
        int next = from + out.size();
        return Api.ok(obj("groups", out, "offset", next >= gs.size() ? "" : String.valueOf(next)));
    }

    private StubServer.Resp messages(StubServer.Req q) {
        String me = q.session.adultId;
        Map<String, Object> g = memberGroup(q.var("groupId"), me);
        List<Map<String, Object>> ms = groupMessages(str(g.get("id")));
        int from = (int) num(q.var("offset"), 0), limit = (int) Math.max(1, num(q.var("limit"), 25));
        List<Object> out = new ArrayList<>();
        for (int k = from; k < ms.size() && out.size() < limit; k++) {
            Map<String, Object> m = ms.get(k);
            Map<String, Object> del = map(m.get("delivered"));
            if (!del.containsKey(me)) { del.put(me, Dates.dbNow()); m.put("delivered", del); }
            out.add(messageView(m, me));
        }
        int next = from + out.size();
        return Api.ok(obj("messages", out, "offset", next >= ms.size() ? "" : String.valueOf(next)));
    }

    private void checkMetrics(String adult) {
        Map<String, Object> c = srv.api.customerDoc(Store.customerOf(adult));
        if (c != null && bool(get(c, "metrics.modulesGlobal.messaging.disable")))
            throw Api.fail(403, "general_metricsOverflow", "messaging quota used up");
    }

    private void checkSize(Set<String> members) {
        long max = num(get(st.settings(), "messaging.groupMaxRecipients"), 0);
        if (max > 0 && members.size() - 1 > max) throw Api.fail(400, "messaging_groupMaxRecipients", "too many recipients").with("max", max);
        if (members.size() < 2) throw Api.fail(400, "messaging_noRecipients", "no recipients");
    }

    private String newMessageId(String cust) {
        return String.format("%s.message.%013d%04d", cust, Dates.now(), (++counter) % 10000);
    }

    private void pushMessage(Map<String, Object> g, Map<String, Object> m, Map<String, Object> events) {
        for (String a : members(g))
            srv.ws.push(a, "message-change", obj("message", messageView(m, a), "recipient", obj("type", adultType(g, a)), "events", events));
    }

    private StubServer.Resp post(StubServer.Req q) {
        String me = q.session.adultId;
        Map<String, Object> b = q.json();
        Map<String, Object> g = memberGroup(str(b.get("groupId")), me);
        boolean admin = adultType(g, me).equals("admin");
        if (!admin && (bool(g.get("onlyAdmins")) || !bool(g.get("usersReply")))) throw Api.fail(403, "general_adultNotAuthorized", "only admins write here");
        if ("archived".equals(g.get("status"))) throw Api.fail(403, "general_adultNotAuthorized", "archived group");
        checkMetrics(me);
        checkSize(members(g));
        String type = str(b.get("type")).isEmpty() ? "text" : str(b.get("type"));
        Map<String, Object> m = obj("id", newMessageId(Store.customerOf(me)), "groupId", g.get("id"), "type", type, "status", "active",
                "authorId", me, "text", str(b.get("text")), "createdDate", Dates.dbNow(), "replyMessageId", str(b.get("replyMessageId")),
                "read", obj(me, Dates.dbNow()), "delivered", obj(me, Dates.dbNow()));
        if (type.equals("attachment")) {
            Map<String, Object> up = map(b.get("attachment"));
            String url = srv.uploads.complete(up, "attachment");
            m.put("attachment", obj("type", str(up.get("type")).isEmpty() ? "other" : up.get("type"), "name", str(up.get("name")),
                    "ext", str(up.get("ext")), "file", url, "size", num(up.get("fileSize"), 0)));
        } else if (str(b.get("text")).trim().isEmpty()) throw Api.fail(400, "general_missingReqParams", "text");
        st.section("messages").add(m);
        markRead(g, me, str(m.get("id")));
        pushMessage(g, m, obj("new", true, "readFromAll", false));
        return Api.ok(messageView(m, me));
    }

    private void markRead(Map<String, Object> g, String me, String upTo) {
        Map<String, Object> self = map(g.get("self"));
        Map<String, Object> mine = map(self.get(me));
        if (str(mine.get("lastMessageReadId")).toLowerCase().compareTo(upTo.toLowerCase()) < 0) mine.put("lastMessageReadId", upTo);
        self.put(me, mine);
        g.put("self", self);
    }

    private StubServer.Resp read(StubServer.Req q) {
        String me = q.session.adultId;
        Map<String, Object> m = message(q.var("id"));
        Map<String, Object> g = memberGroup(str(m.get("groupId")), me);
        String upTo = str(m.get("id")).toLowerCase();
        for (Map<String, Object> x : groupMessages(str(g.get("id")))) {
            if (str(x.get("id")).toLowerCase().compareTo(upTo) > 0) continue;
            Map<String, Object> read = map(x.get("read"));
            if (read.containsKey(me)) continue;
            boolean before = (boolean) messageView(x, str(x.get("authorId"))).get("readAll");
            read.put(me, Dates.dbNow());
            x.put("read", read);
            Map<String, Object> del = map(x.get("delivered"));
            del.putIfAbsent(me, Dates.dbNow());
            x.put("delivered", del);
            boolean after = (boolean) messageView(x, str(x.get("authorId"))).get("readAll");
            String author = str(x.get("authorId"));
            if (!before && after)
                srv.ws.push(author, "message-change", obj("message", messageView(x, author), "recipient", obj("type", adultType(g, author)),
                        "events", obj("new", false, "readFromAll", true)));
        }
        markRead(g, me, str(m.get("id")));
        return Api.ok(messageView(m, me));
    }

    private StubServer.Resp delete(StubServer.Req q) {
        String me = q.session.adultId;
        Map<String, Object> m = message(q.var("id"));
        Map<String, Object> g = memberGroup(str(m.get("groupId")), me);
        if (!me.equals(m.get("authorId")) && !adultType(g, me).equals("admin")) throw Api.fail(403, "general_adultNotAuthorized", "not yours");
        Map<String, Object> a = st.doc(me);
        m.put("status", "deleted");
        m.put("deletedData", obj("adultId", me, "adultType", adultType(g, me), "adultFirstName", a == null ? "" : str(a.get("name")),
                "adultLastName", a == null ? "" : str(a.get("lastName")), "date", Dates.dbNow()));
        pushMessage(g, m, obj("new", false, "status", true));
        return Api.ok(messageView(m, me));
    }

    private boolean mayCreate(StubServer.Session s, List<String> locations) {
        if ("employee".equals(s.userType)) {
            Map<String, Object> a = st.doc(s.adultId);
            for (Object gp : list(a.get("groupPolicy"))) {
                Map<String, Object> p = st.doc(str(gp));
                if (p == null) continue;
                boolean here = false;
                for (String l : locations) here |= Store.contains(p.get("locations"), l);
                if (here && (bool(p.get("policyAdmin")) || "w".equals(p.get("policyMessaging")))) return true;
            }
            return false;
        }
        Object perm = map(srv.api.adultView(s, s.adultId).get("prefsLocations")).get("messagingParentPermission");
        String ng = str(map(perm).get("newGroup"));
        return !ng.isEmpty() && !ng.equals("none");
    }

    private StubServer.Resp newGroup(StubServer.Req q) {
        StubServer.Session s = q.session;
        String me = s.adultId;
        Map<String, Object> b = q.json();
        String type = str(b.get("type"));
        if (!type.equals("o2o") && !type.equals("private") && !type.equals("public")) throw Api.fail(400, "general_missingReqParams", "type");
        List<String> locs = new ArrayList<>();
        for (Object l : list(b.get("locations"))) locs.add(str(l));
        if (locs.isEmpty()) locs.addAll(srv.api.locationsOf(s));
        if (!mayCreate(s, locs)) throw Api.fail(403, "general_adultNotAuthorized", "may not create groups");
        Map<String, Object> c = srv.api.customerDoc(Store.customerOf(me));
        if (c != null && "free".equals(get(c, "subscription.type")) && !type.equals("o2o"))
            throw Api.fail(403, "general_subscriptionType", "only one-to-one chats with this subscription");
        checkMetrics(me);
        List<Object> admins = new ArrayList<>(list(b.get("admins")));
        if (!admins.contains(me)) admins.add(0, me);
        List<Object> users = new ArrayList<>(list(b.get("users")));
        users.removeAll(admins);
        if (type.equals("o2o")) {
            Set<Object> pair = new LinkedHashSet<>(admins);
            pair.addAll(users);
            for (Map<String, Object> g : st.section("messagingGroups")) {
                Set<String> mem = members(g);
                if ("o2o".equals(g.get("type")) && mem.size() == pair.size() && mem.containsAll(pair))
                    return Api.ok(obj("group", groupView(g, me), "action", "existing"));
            }
        }
        String now = Dates.dbNow();
        Map<String, Object> g = obj("id", Store.customerOf(me) + ".messagingGroup." + srv.randomId(12), "type", type, "status", "active",
                "groupName", str(b.get("groupName")), "description", str(b.get("description")), "image", "", "createdDate", now,
                "createdAdultId", me, "admins", admins, "users", users, "syncedClasses", new ArrayList<>(list(b.get("syncedClasses"))),
                "synced", bool(b.get("synced")), "usersReply", type.equals("o2o") || bool(b.get("usersReply")),
                "usersReplyFixed", type.equals("o2o"), "onlyAdmins", type.equals("public"), "locations", locs, "self", obj());
        checkSize(members(g));
        if (!map(b.get("image")).isEmpty()) g.put("image", srv.uploads.complete(map(b.get("image")), "groupImage"));
        st.section("messagingGroups").add(g);
        Map<String, Object> m = obj("id", newMessageId(Store.customerOf(me)), "groupId", g.get("id"), "type", "service", "status", "active",
                "authorId", me, "text", "", "createdDate", now, "serviceData", obj("type", "groupCreator", "groupName", g.get("groupName")),
                "read", obj(me, now), "delivered", obj(me, now));
        st.section("messages").add(m);
        for (String a : members(g))
            srv.ws.push(a, "group-change", obj("id", g.get("id"), "group", groupView(g, a), "recipient", obj("type", adultType(g, a)),
                    "events", obj("new", true, "data", true, "adultType", false, "status", false)));
        return Api.ok(obj("group", groupView(g, me), "action", "new"));
    }

    private StubServer.Resp recipients(StubServer.Req q) {
        StubServer.Session s = q.session;
        Map<String, String> p = Paths.query(q.rawQuery);
        String search = (str(q.var("query")).isEmpty() ? str(p.get("query")) : q.var("query")).toLowerCase();
        List<String> locs = new ArrayList<>();
        if ("employee".equals(s.userType) && !str(p.get("location")).isEmpty()) {
            if (!srv.api.locationsOf(s).contains(p.get("location"))) throw Api.fail(403, "general_adultNotAuthorized", "not your location");
            locs.add(p.get("location"));
        } else locs.addAll(srv.api.locationsOf(s));
        List<Map<String, Object>> rows = new ArrayList<>();
        if ("classes".equals(p.get("type"))) {
            for (Map<String, Object> c : st.docs("class", c -> locs.contains(Api.firstLocation(c)) || locs.stream().anyMatch(l -> Store.contains(c.get("locations"), l))))
                if (str(c.get("name")).toLowerCase().contains(search))
                    rows.add(obj("id", c.get("_id"), "name", str(c.get("name")), "dateStart", str(c.get("dateStart")),
                            "dateStop", str(c.get("dateStop")), "photo", str(c.get("photo"))));
        } else {
            boolean staff = "employee".equals(s.userType);
            boolean onlyEmployee = !staff || "yes".equals(p.get("onlyEmployee"));
            Set<String> ids = new LinkedHashSet<>();
            for (Map<String, Object> a : st.docs("adult", a -> Api.ROLES.contains(str(a.get("employeeRole")))))
                for (String l : locs) if (Store.contains(a.get("locations"), l)) ids.add(str(a.get("_id")));
            if (!onlyEmployee)
                for (Map<String, Object> k : st.docs("kid", k -> locs.stream().anyMatch(l -> Store.contains(k.get("locations"), l))))
                    for (Object r : list(k.get("relations"))) ids.add(str(map(r).get("adult")));
            ids.remove(s.adultId);
            for (String id : ids) {
                Map<String, Object> a = st.doc(id);
                if (a == null) continue;
                String full = (str(a.get("name")) + " " + str(a.get("lastName"))).toLowerCase();
                if (!full.contains(search)) continue;
                rows.add(obj("id", id, "name", str(a.get("name")), "lastName", str(a.get("lastName")), "kidsStr", kidsOf(id),
                        "photo", str(a.get("photo")), "gender", str(a.get("gender"))));
            }
        }
        long page = num(q.var("page"), 0), per = Math.max(1, num(q.var("rowsPerPage"), 25));
        return Api.ok(obj("rows", Store.page(rows, page, per), "page", page));
    }
}
