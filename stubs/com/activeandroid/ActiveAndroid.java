package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Replacement for ActiveAndroid (not on Maven Central), written from the app's callers: opens one
 * SQLite database in the app's context, creates a table for each registered Model from its
 * annotations, and wraps SQLite transactions.
 */
public final class ActiveAndroid {
    /**
     * The name is fixed here; ActiveAndroid reads it from the AA_DB_NAME manifest entry.
     */
    static final String DB_NAME = "galtedex.db";

    private static SQLiteDatabase sDb;

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Configuration configuration) {
        dispose();
        sDb = configuration.context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        for (Class<? extends Model> c : configuration.modelClasses) {
            sDb.execSQL(Model.createTableSql(c));
        }
    }

    public static synchronized void dispose() {
        if (sDb != null) {
            sDb.close();
            sDb = null;
        }
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (sDb == null) {
            throw new IllegalStateException("ActiveAndroid.initialize has not been called");
        }
        return sDb;
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }
}
