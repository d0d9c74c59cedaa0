// Stands in for ActiveAndroid's Delete: starts a statement that deletes rows of a model class.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {

    public From from(Class<? extends Model> table) {
        return new From(table, false);
    }
}
