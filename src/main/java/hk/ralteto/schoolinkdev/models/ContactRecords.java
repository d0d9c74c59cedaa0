/*
 * Stores contact records as ActiveAndroid rows keyed by a unique recordID. Lists from the server
 * are saved in one transaction, and a single submitted record is parsed from JSON. Screens read
 * the records sorted by lastUpdateTime descending and mark them read one at a time.
 */
package hk.ralteto.schoolinkdev.models;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;

/** A contact record between the school and a family, from /api/contactGetRecords. */
@Table(name = "ContactRecords")
public class ContactRecords extends Model {

    @Column( name = "recordID", unique = true ) public int recordID;
    @Column( name = "relatedUser" ) public String relatedUser;
    @Column( name = "content" ) public String content;
    @Column( name = "attachmentFile" ) public String attachmentFile;
    @Column( name = "lastUpdateTime" ) public String lastUpdateTime;
    @Column( name = "isRead" ) public boolean isRead;

    public ContactRecords() {
        super();
    }

    public static int countUnreadRecords() {
        // Booleans are stored as 0 or 1, hence isRead = 0; the count loads every unread row and
        // takes the size of the list.
        return new Select().from(ContactRecords.class).where("isRead = 0").execute().size();
    }

    /** Each record replaces the stored one with its recordID. */
    public static void createOrUpdateAll(List<ContactRecords> records) {
        // One transaction for the whole batch: if any save throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back the batch.
        ActiveAndroid.beginTransaction();
        try {
            for (ContactRecords record : records) {
                record.save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /** Stores the record the server returns for a submitted one. */
    public static void handleJsonObject(JsonObject data) {
        new Gson().fromJson(data, ContactRecords.class).save();
    }

    public static ContactRecords findRecord(int recordID) {
        return new Select().from(ContactRecords.class).where("recordID = ?", recordID).executeSingle();
    }

    public static List getAllRecords() {
        return new Select().from(ContactRecords.class).orderBy("lastUpdateTime DESC").execute();
    }

    public boolean isRead() {
        return isRead;
    }

    public boolean markAsRead() {
        // Saves at once and returns true in every case.
        isRead = true;
        save();
        return true;
    }
}
