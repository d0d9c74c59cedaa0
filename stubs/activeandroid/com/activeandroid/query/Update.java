// Stands in for ActiveAndroid's Update: names the model class whose rows a Set changes.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Update {

    final Class<? extends Model> type;

    public Update(Class<? extends Model> table) {
        type = table;
    }
}
