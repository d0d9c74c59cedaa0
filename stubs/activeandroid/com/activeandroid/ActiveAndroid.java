// Stands in for ActiveAndroid (com.activeandroid): opens the database and runs transactions on it.
package com.activeandroid;

public final class ActiveAndroid {

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Configuration configuration) {
        Cache.initialize(configuration);
    }

    public static synchronized void dispose() {
        Cache.dispose();
    }

    public static void beginTransaction() {
        Cache.openDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        Cache.openDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        Cache.openDatabase().endTransaction();
    }
}
