// Replacement of Couchbase Lite written for this project (not the original library).
// Internal: one open database file (Android SQLite), shared by every Database handle of the same path.
package com.couchbase.lite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

final class Store {
    /** A stored document revision; never changed once built. */
    static final class Doc {
        final String id;
        final long seq;
        final long rev;
        final boolean deleted;
        final boolean pushed;
        final Map<String, Object> body;

        Doc(String id, long seq, long rev, boolean deleted, boolean pushed, Map<String, Object> body) {
            this.id = id;
            this.seq = seq;
            this.rev = rev;
            this.deleted = deleted;
            this.pushed = pushed;
            this.body = Collections.unmodifiableMap(body);
        }
    }

    /** Told after every write; local is false for writes made by a replicator pull. */
    interface Observer {
        void changed(boolean local);
    }

    private static final Map<String, Store> OPEN = new HashMap<>();

    final String name;
    final File dir;
    private final String key;
    private SQLiteDatabase sql;
    private int handles;
    private long lastSeq;
    private final Map<String, Doc> docs = new LinkedHashMap<>();
    private final List<Observer> observers = new CopyOnWriteArrayList<>();

    private Store(String name, File dir, String key) {
        this.name = name;
        this.dir = dir;
        this.key = key;
    }

    static Store open(String name, File parent) throws CouchbaseLiteException {
        File dir = new File(parent, name + ".cblite2");
        String key = dir.getAbsolutePath();
        synchronized (OPEN) {
            Store s = OPEN.get(key);
            if (s == null) {
                s = new Store(name, dir, key);
                s.load();
                OPEN.put(key, s);
            }
            s.handles++;
            return s;
        }
    }

    private void load() throws CouchbaseLiteException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new CouchbaseLiteException("Cannot create database directory " + dir, CouchbaseLiteException.DOMAIN, 13);
        }
        try {
            sql = SQLiteDatabase.openOrCreateDatabase(new File(dir, "db.sqlite3"), null);
            sql.execSQL("CREATE TABLE IF NOT EXISTS docs (id TEXT PRIMARY KEY, seq INTEGER NOT NULL, rev INTEGER NOT NULL, "
                    + "deleted INTEGER NOT NULL, pushed INTEGER NOT NULL, body TEXT NOT NULL)");
            sql.execSQL("CREATE TABLE IF NOT EXISTS info (key TEXT PRIMARY KEY, value TEXT)");
            // Unlike Couchbase Lite, which reads documents from its database file when they are
            // asked for, this stub reads every row, tombstones included, into memory when the
            // database opens. All later reads are served from that map, and the largest stored seq
            // becomes the point the next write counts on from.
            try (Cursor c = sql.rawQuery("SELECT id, seq, rev, deleted, pushed, body FROM docs ORDER BY seq", null)) {
                while (c.moveToNext()) {
                    Doc d = new Doc(c.getString(0), c.getLong(1), c.getLong(2), c.getInt(3) != 0, c.getInt(4) != 0,
                            Values.parseObject(c.getString(5)));
                    docs.put(d.id, d);
                    lastSeq = Math.max(lastSeq, d.seq);
                }
            }
        } catch (RuntimeException e) {
            if (sql != null) sql.close();
            throw new CouchbaseLiteException("Cannot open database " + name + ": " + e, CouchbaseLiteException.DOMAIN, 13);
        }
    }

    /** Drops one handle; the file is closed when the last handle goes. */
    void release() {
        synchronized (OPEN) {
            if (--handles > 0) return;
            OPEN.remove(key);
        }
        synchronized (this) {
            if (sql != null) sql.close();
            sql = null;
        }
    }

    int handles() {
        synchronized (OPEN) {
            return handles;
        }
    }

    synchronized boolean isOpen() {
        return sql != null;
    }

    private void checkOpen() {
        if (sql == null) throw new IllegalStateException("Database " + name + " is closed");
    }

    synchronized Doc get(String id) {
        checkOpen();
        return docs.get(id);
    }

    /** All documents (tombstones included) in sequence order. */
    synchronized List<Doc> snapshot() {
        checkOpen();
        return new ArrayList<>(docs.values());
    }

    /** Saves a local revision (body null = deletion). */
    void saveLocal(String id, Map<String, Object> body) {
        write(id, body, false);
        notifyObservers(true);
    }

    /**
     * Applies revisions pulled from the server ({id, body, deleted} each) in one transaction. A
     * document with a local change not pushed yet keeps the local change (it is pushed next), unless
     * the server deleted it; unchanged revisions are skipped.
     */
    @SuppressWarnings("unchecked")
    void applyRemote(List<Object[]> changes) {
        boolean any = false;
        synchronized (this) {
            checkOpen();
            sql.beginTransaction();
            try {
                for (Object[] c : changes) {
                    String id = (String) c[0];
                    Map<String, Object> body = (Map<String, Object>) c[1];
                    boolean deleted = (Boolean) c[2];
                    Doc cur = docs.get(id);
                    if (cur == null && deleted) continue;
                    if (cur != null && !deleted && !cur.pushed) continue;
                    if (cur != null && cur.deleted == deleted && (deleted || Values.equal(cur.body, body))) continue;
                    write(id, deleted ? null : body, true);
                    any = true;
                }
                sql.setTransactionSuccessful();
            } finally {
                sql.endTransaction();
            }
        }
        if (any) notifyObservers(false);
    }

    private synchronized void write(String id, Map<String, Object> body, boolean pushed) {
        checkOpen();
        Doc cur = docs.get(id);
        boolean deleted = body == null;
        Map<String, Object> b = deleted ? new LinkedHashMap<>() : Values.copyMap(body);
        // The revision here is a bare counter, starting at 1 and raised by one on each write of
        // the id, while Couchbase Lite revision IDs are strings that join a generation number to a
        // digest.
        Doc d = new Doc(id, ++lastSeq, cur == null ? 1 : cur.rev + 1, deleted, pushed, b);
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("seq", d.seq);
        cv.put("rev", d.rev);
        cv.put("deleted", deleted ? 1 : 0);
        cv.put("pushed", pushed ? 1 : 0);
        cv.put("body", Values.toJson(b));
        sql.insertWithOnConflict("docs", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        docs.remove(id);
        docs.put(id, d);
    }

    /** Local revisions not pushed yet, oldest first. */
    synchronized List<Doc> unpushed(int max) {
        checkOpen();
        List<Doc> out = new ArrayList<>();
        for (Doc d : docs.values()) {
            if (!d.pushed) {
                out.add(d);
                if (out.size() >= max) break;
            }
        }
        return out;
    }

    /** Marks a revision as pushed, unless it was changed again meanwhile. */
    synchronized void markPushed(String id, long seq) {
        if (sql == null) return;
        Doc d = docs.get(id);
        if (d == null || d.seq != seq || d.pushed) return;
        ContentValues cv = new ContentValues();
        cv.put("pushed", 1);
        sql.update("docs", cv, "id = ? AND seq = ?", new String[]{id, String.valueOf(seq)});
        docs.put(id, new Doc(d.id, d.seq, d.rev, d.deleted, true, d.body));
    }

    synchronized String getInfo(String k) {
        checkOpen();
        try (Cursor c = sql.rawQuery("SELECT value FROM info WHERE key = ?", new String[]{k})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    synchronized void setInfo(String k, String v) {
        checkOpen();
        ContentValues cv = new ContentValues();
        cv.put("key", k);
        cv.put("value", v);
        sql.insertWithOnConflict("info", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    void addObserver(Observer o) {
        observers.add(o);
    }

    void removeObserver(Observer o) {
        observers.remove(o);
    }

    private void notifyObservers(boolean local) {
        for (Observer o : observers) {
            try {
                o.changed(local);
            } catch (RuntimeException e) {
                Log.log(LogLevel.WARNING, LogDomain.DATABASE, "change observer failed: " + e);
            }
        }
    }

    static void deleteTree(File f) {
        File[] kids = f.listFiles();
        if (kids != null) for (File k : kids) deleteTree(k);
        //noinspection ResultOfMethodCallIgnored
        f.delete();
    }
}
