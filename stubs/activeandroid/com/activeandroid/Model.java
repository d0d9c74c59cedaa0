// Stands in for ActiveAndroid's Model: one row of its class's table, saved and deleted by its Id.
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

public abstract class Model {

    private transient Long mId;

    public Model() {
    }

    public final Long getId() {
        return mId;
    }

    final void setId(long id) {
        mId = id;
    }

    /**
     * Sends no change notice, unlike ActiveAndroid, whose save notifies observers of the row's
     * content URI.
     */
    public final Long save() {
        SQLiteDatabase db = Cache.openDatabase();
        String table = Cache.getTableName(getClass());
        if (mId == null) {
            mId = db.insert(table, null, Cache.toValues(this));
        } else {
            db.update(table, Cache.toValues(this), "Id = ?", new String[] {mId.toString()});
        }
        return mId;
    }

    public final void delete() {
        Cache.openDatabase().delete(Cache.getTableName(getClass()), "Id = ?", new String[] {String.valueOf(mId)});
    }

    @Override
    public boolean equals(Object obj) {
        if (mId != null && obj instanceof Model) {
            Model other = (Model) obj;
            return mId.equals(other.mId) && Cache.getTableName(getClass()).equals(Cache.getTableName(other.getClass()));
        }
        return this == obj;
    }

    @Override
    public int hashCode() {
        return mId == null ? super.hashCode() : 31 * mId.hashCode() + Cache.getTableName(getClass()).hashCode();
    }
}
