// Replacement of Couchbase Lite written for this project (not the original library).
// Documents are kept as JSON in an Android SQLite file under <directory>/<name>.cblite2/.
package com.couchbase.lite;

/** A named document database. Several handles with the same name share one open file. */
public final class Database {
    /** Log configuration (custom logger). */
    public static final Log log = new Log();

    private final String name;
    private Store store;

    public Database(String name, DatabaseConfiguration config) throws CouchbaseLiteException {
        if (name == null || name.isEmpty()) throw new IllegalArgumentException("name cannot be empty");
        if (config == null) throw new IllegalArgumentException("config cannot be null");
        this.name = name;
        this.store = Store.open(name, config.getDirectoryFile());
        Log.log(LogLevel.INFO, LogDomain.DATABASE, "Opened database " + name);
    }

    public String getName() {
        return name;
    }

    /** The store, or an IllegalStateException once this handle is closed. */
    synchronized Store store() {
        if (store == null || !store.isOpen()) throw new IllegalStateException("Database " + name + " is closed");
        return store;
    }

    /** The store or null when closed (for background work that just stops). */
    synchronized Store storeOrNull() {
        return store != null && store.isOpen() ? store : null;
    }

    private Store storeChecked() throws CouchbaseLiteException {
        Store s = storeOrNull();
        if (s == null) throw new CouchbaseLiteException("Database " + name + " is closed", CouchbaseLiteException.DOMAIN, 17);
        return s;
    }

    /** The current revision, or null when the document does not exist or is deleted. */
    public Document getDocument(String id) {
        if (id == null) throw new IllegalArgumentException("id cannot be null");
        Store.Doc d = store().get(id);
        return d == null || d.deleted ? null : Document.fromStore(d);
    }

    public void save(MutableDocument document) throws CouchbaseLiteException {
        save(document, ConcurrencyControl.LAST_WRITE_WINS);
    }

    public boolean save(MutableDocument document, ConcurrencyControl concurrencyControl) throws CouchbaseLiteException {
        if (document == null) throw new IllegalArgumentException("document cannot be null");
        storeChecked().saveLocal(document.getId(), document.props);
        Log.log(LogLevel.VERBOSE, LogDomain.DATABASE, "Saved " + document.getId());
        return true;
    }

    public boolean delete(Document document, ConcurrencyControl concurrencyControl) throws CouchbaseLiteException {
        if (document == null) throw new IllegalArgumentException("document cannot be null");
        Store s = storeChecked();
        Store.Doc cur = s.get(document.getId());
        if (cur == null || cur.deleted) {
            throw new CouchbaseLiteException("Document " + document.getId() + " not found", CouchbaseLiteException.DOMAIN, 7);
        }
        s.saveLocal(document.getId(), null);
        return true;
    }

    /** Accepted and ignored: queries do not use indexes. */
    public void createIndex(String name, Index index) throws CouchbaseLiteException {
        if (name == null || index == null) throw new IllegalArgumentException("name and index cannot be null");
        storeChecked();
    }

    public void close() throws CouchbaseLiteException {
        Store s;
        synchronized (this) {
            s = store;
            store = null;
        }
        if (s != null) s.release();
    }

    /** Closes this handle and removes the database files. Fails while other handles keep it open. */
    public void delete() throws CouchbaseLiteException {
        Store s;
        synchronized (this) {
            s = store;
            if (s == null) throw new CouchbaseLiteException("Database " + name + " is closed", CouchbaseLiteException.DOMAIN, 17);
            if (s.handles() > 1) {
                throw new CouchbaseLiteException("Database " + name + " is open in another handle", CouchbaseLiteException.DOMAIN, 16);
            }
            store = null;
        }
        s.release();
        Store.deleteTree(s.dir);
    }

    @Override
    public String toString() {
        return "Database{" + name + "}";
    }
}
