package hk.ralteto.schoolinkdev.helpers;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.query.Delete;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

public class JsonUtils {

    /**
     * Replaces every stored row of the model's table with the array's items, read by Gson (each
     * JSON key is a field name), in one transaction, and returns the saved items.
     */
    public static <T extends Model> List<T> saveListJson(JsonArray array, Class<T> type) {
        Gson gson = new Gson();
        List<T> items = new ArrayList<>();
        ActiveAndroid.beginTransaction();
        try {
            // The delete and the saves share one transaction, so an error part way rolls both back
            // and the old rows stay. An empty array empties the table and returns an empty list.
            new Delete().from(type).execute();
            for (JsonElement element : array) {
                T item = gson.fromJson(element, type);
                item.save();
                items.add(item);
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            // Without setTransactionSuccessful, ending the transaction rolls it back.
            ActiveAndroid.endTransaction();
        }
        return items;
    }
}
