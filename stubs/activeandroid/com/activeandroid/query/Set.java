// Stands in for ActiveAndroid's Set: an update of the rows that match, with its values bound as parameters.
package com.activeandroid.query;

import com.activeandroid.Cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Set {

    private final Update update;
    private final String set;
    private String where;
    private final List<Object> arguments = new ArrayList<>();

    public Set(Update update, String set, Object... args) {
        this.update = update;
        this.set = set;
        Collections.addAll(arguments, args);
    }

    public Set where(String where, Object... args) {
        this.where = where;
        Collections.addAll(arguments, args);
        return this;
    }

    public void execute() {
        Cache.openDatabase().execSQL("UPDATE " + Cache.getTableName(update.type) + " SET " + set
                + (where == null ? "" : " WHERE " + where), Cache.toArguments(arguments));
    }
}
