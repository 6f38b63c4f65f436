package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * Replacement for ActiveAndroid's Select (not on Maven Central), written from the app's callers:
 * starts a query that reads whole rows of a Model's table.
 */
public final class Select {
    public From from(Class<? extends Model> table) {
        return new From(table, false);
    }
}
