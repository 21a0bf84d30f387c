// Replacement of Couchbase Lite written for this project (not the original library).
package com.couchbase.lite;

/** What a query reads: a database. */
public class DataSource {
    final Database database;

    DataSource(Database database) {
        this.database = database;
    }

    public static DataSource database(Database database) {
        if (database == null) throw new IllegalArgumentException("database cannot be null");
        return new DataSource(database);
    }
}
