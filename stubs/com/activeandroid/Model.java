/*
 * In this stub, every @Column field must be a String stored as TEXT, and any other field type
 * throws when the table is built. ActiveAndroid itself also stores numeric, boolean and date
 * fields.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;

/**
 * Replacement for ActiveAndroid's Model (not on Maven Central), written from the app's callers:
 * a row of the table named by @Table, with its public @Column String fields as columns and an
 * "Id" key column; save() inserts a new row or updates the row it was read from.
 */
public abstract class Model {
    static final String ID = "Id";

    private Long mId;

    public final void save() {
        ContentValues values = new ContentValues();
        try {
            for (Field f : getClass().getFields()) {
                Column column = f.getAnnotation(Column.class);
                if (column != null) {
                    values.put(column.name(), (String) f.get(this));
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        String table = tableName(getClass());
        if (mId == null) {
            mId = ActiveAndroid.getDatabase().insertOrThrow(table, null, values);
        } else {
            ActiveAndroid.getDatabase().update(table, values, ID + " = ?", new String[]{String.valueOf(mId)});
        }
    }

    static String tableName(Class<?> c) {
        return c.getAnnotation(Table.class).name();
    }

    static String createTableSql(Class<? extends Model> c) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName(c)
                + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : c.getFields()) {
            Column column = f.getAnnotation(Column.class);
            if (column == null) {
                continue;
            }
            if (f.getType() != String.class) {
                throw new IllegalArgumentException("only String columns are supported: " + f);
            }
            sql.append(", ").append(column.name()).append(" TEXT");
        }
        return sql.append(")").toString();
    }

    public final void loadFromCursor(Cursor cursor) {
        mId = cursor.getLong(cursor.getColumnIndexOrThrow(ID));
        try {
            for (Field f : getClass().getFields()) {
                Column column = f.getAnnotation(Column.class);
                if (column != null) {
                    f.set(this, cursor.getString(cursor.getColumnIndexOrThrow(column.name())));
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
