// Replacement of Couchbase Lite written for this project (not the original library).
package com.couchbase.lite;

import android.content.Context;

import java.io.File;

/** Where databases live: the app's files directory. */
public final class DatabaseConfiguration {
    private final File directory;

    public DatabaseConfiguration(Context context) {
        this.directory = context.getFilesDir();
    }

    File getDirectoryFile() {
        return directory;
    }
}
