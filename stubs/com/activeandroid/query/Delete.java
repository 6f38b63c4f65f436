package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * Replacement for ActiveAndroid's Delete (not on Maven Central), written from the app's callers:
 * starts a statement that deletes rows of a Model's table.
 */
public final class Delete {
    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
