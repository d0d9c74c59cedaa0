// Stands in for ActiveAndroid's From: the clauses of a select or delete, run with their values bound as parameters.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.Cache;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class From {

    private final Class<? extends Model> type;
    private final boolean select;
    private final StringBuilder where = new StringBuilder();
    private final List<Object> arguments = new ArrayList<>();
    private String groupBy;
    private String orderBy;
    private String limit;
    private String offset;

    From(Class<? extends Model> type, boolean select) {
        this.type = type;
        this.select = select;
    }

    public From where(String clause, Object... args) {
        if (where.length() > 0) {
            where.append(" AND ");
        }
        where.append('(').append(clause).append(')');
        Collections.addAll(arguments, args);
        return this;
    }

    public From groupBy(String groupBy) {
        this.groupBy = groupBy;
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        this.limit = String.valueOf(limit);
        return this;
    }

    public From offset(int offset) {
        this.offset = String.valueOf(offset);
        return this;
    }

    private String toSql() {
        StringBuilder sql = new StringBuilder(select ? "SELECT * FROM " : "DELETE FROM ").append(Cache.getTableName(type));
        if (where.length() > 0) {
            sql.append(" WHERE ").append(where);
        }
        if (groupBy != null) {
            sql.append(" GROUP BY ").append(groupBy);
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (limit != null) {
            sql.append(" LIMIT ").append(limit);
        }
        if (offset != null) {
            sql.append(" OFFSET ").append(offset);
        }
        return sql.toString();
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        if (!select) {
            // Sends no change notice, unlike ActiveAndroid, whose delete notifies observers of the
            // model's content URI.
            Cache.openDatabase().execSQL(toSql(), Cache.toArguments(arguments));
            return null;
        }
        List<T> rows = new ArrayList<>();
        try (Cursor cursor = Cache.openDatabase().rawQuery(toSql(), Cache.toArguments(arguments))) {
            while (cursor.moveToNext()) {
                rows.add(Cache.load((Class<T>) type, cursor));
            }
        }
        return rows;
    }

    public <T extends Model> T executeSingle() {
        limit(1);
        List<T> rows = execute();
        return rows.isEmpty() ? null : rows.get(0);
    }
}
