package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Table;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for ActiveAndroid's From (not on Maven Central), written from the app's callers:
 * the table and the optional where clause of a Select or Delete; where's args are bound as SQL
 * parameters.
 */
public final class From {
    private final Class<? extends Model> mTable;
    private final boolean mDelete;
    private String mWhere;
    private String[] mArgs;

    From(Class<? extends Model> table, boolean delete) {
        mTable = table;
        mDelete = delete;
    }

    public From where(String clause, Object... args) {
        mWhere = clause;
        mArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            mArgs[i] = String.valueOf(args[i]);
        }
        return this;
    }

    /**
     * Select: the matching rows in insertion order; Delete: deletes them and returns null.
     */
    public <T extends Model> List<T> execute() {
        String table = mTable.getAnnotation(Table.class).name();
        if (mDelete) {
            ActiveAndroid.getDatabase().delete(table, mWhere, mArgs);
            return null;
        }
        return query(table, null);
    }

    public <T extends Model> T executeSingle() {
        List<T> rows = query(mTable.getAnnotation(Table.class).name(), "1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    @SuppressWarnings("unchecked")
    private <T extends Model> List<T> query(String table, String limit) {
        List<T> rows = new ArrayList<>();
        // Rows always come ordered by Id here, while ActiveAndroid orders only when orderBy is
        // called.
        Cursor cursor = ActiveAndroid.getDatabase().query(table, null, mWhere, mArgs, null, null, "Id", limit);
        try {
            while (cursor.moveToNext()) {
                T row = (T) mTable.getDeclaredConstructor().newInstance();
                row.loadFromCursor(cursor);
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return rows;
    }
}
