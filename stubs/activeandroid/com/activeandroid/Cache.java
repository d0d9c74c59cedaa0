// Stands in for ActiveAndroid's Cache: the open database, and each model class's table and columns
// (numbers and booleans as INTEGER or REAL, strings as TEXT, other types as their JSON text).
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps no loaded models, so each load builds a new object, even for a row it loaded before.
 * ActiveAndroid's Cache instead returns the instance it already holds for that table and Id.
 */
public final class Cache {

    private static SQLiteOpenHelper helper;
    private static final Map<Class<?>, List<Field>> columns = new HashMap<>();
    private static final Gson gson = new Gson();

    private Cache() {
    }

    static void initialize(final Configuration configuration) {
        if (helper != null) {
            return;
        }
        helper = new SQLiteOpenHelper(configuration.context, configuration.databaseName, null,
                configuration.databaseVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (Class<? extends Model> type : configuration.modelClasses) {
                    db.execSQL(createTableSql(type));
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Only creates the tables that are missing. ActiveAndroid's upgrade also runs the
                // numbered SQL scripts under assets/migrations.
                onCreate(db);
            }
        };
    }

    static void dispose() {
        if (helper != null) {
            helper.close();
        }
        helper = null;
    }

    public static SQLiteDatabase openDatabase() {
        return helper.getWritableDatabase();
    }

    public static String getTableName(Class<?> type) {
        // A class without @Table throws NullPointerException here, whereas ActiveAndroid falls
        // back to the class's simple name.
        return type.getAnnotation(Table.class).name();
    }

    static synchronized List<Field> getColumns(Class<?> type) {
        List<Field> fields = columns.get(type);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (field.isAnnotationPresent(Column.class) && !Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            columns.put(type, fields);
        }
        return fields;
    }

    static String getColumnName(Field field) {
        String name = field.getAnnotation(Column.class).name();
        return name.isEmpty() ? field.getName() : name;
    }

    private static String createTableSql(Class<?> type) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(getTableName(type))
                .append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : getColumns(type)) {
            Class<?> t = field.getType();
            sql.append(", ").append(getColumnName(field)).append(t == float.class || t == Float.class || t == double.class
                    || t == Double.class ? " REAL" : t.isPrimitive() || Number.class.isAssignableFrom(t) || t == Boolean.class ? " INTEGER" : " TEXT");
            if (field.getAnnotation(Column.class).unique()) {
                // Always replaces the clashing row. ActiveAndroid's @Column lets the conflict
                // action be chosen and defaults to failing.
                sql.append(" UNIQUE ON CONFLICT REPLACE");
            }
        }
        return sql.append(')').toString();
    }

    static ContentValues toValues(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : getColumns(model.getClass())) {
                String name = getColumnName(field);
                Object value = field.get(model);
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(name, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(name, ((Number) value).longValue());
                } else if (value instanceof String || value instanceof JSONArray) {
                    values.put(name, value.toString());
                } else {
                    // A field holding a Model is stored as its JSON text, whereas ActiveAndroid
                    // stores the Id of the row it refers to.
                    values.put(name, gson.toJson(value));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    public static <T extends Model> T load(Class<T> type, Cursor cursor) {
        try {
            T model = type.getDeclaredConstructor().newInstance();
            model.setId(cursor.getLong(cursor.getColumnIndexOrThrow("Id")));
            for (Field field : getColumns(type)) {
                int i = cursor.getColumnIndex(getColumnName(field));
                Class<?> t = field.getType();
                if (i < 0 || cursor.isNull(i) && t.isPrimitive()) {
                    continue;
                }
                Object value;
                if (cursor.isNull(i) || t == String.class) {
                    value = cursor.getString(i);
                } else if (t == boolean.class || t == Boolean.class) {
                    value = cursor.getLong(i) != 0;
                } else if (t == int.class || t == Integer.class) {
                    value = cursor.getInt(i);
                } else if (t == long.class || t == Long.class) {
                    value = cursor.getLong(i);
                } else if (t == float.class || t == Float.class) {
                    value = cursor.getFloat(i);
                } else if (t == double.class || t == Double.class) {
                    value = cursor.getDouble(i);
                } else if (t == JSONArray.class) {
                    value = new JSONArray(cursor.getString(i));
                } else {
                    value = gson.fromJson(cursor.getString(i), field.getGenericType());
                }
                field.set(model, value);
            }
            return model;
        } catch (ReflectiveOperationException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String[] toArguments(List<Object> arguments) {
        String[] strings = new String[arguments.size()];
        for (int i = 0; i < strings.length; i++) {
            Object argument = arguments.get(i);
            strings[i] = argument instanceof Boolean ? ((Boolean) argument ? "1" : "0")
                    : argument instanceof Model ? String.valueOf(((Model) argument).getId()) : String.valueOf(argument);
        }
        return strings;
    }
}
