/*
 * Walks contact records through the database. Two records built from JSON are saved; one is marked
 * read, and the other is replaced by a JSON update carrying the same recordID. Both are then
 * deleted, one through its own delete and the rest in bulk.
 */
package hk.ralteto.schoolinkdev.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.activeandroid.query.Delete;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.util.Arrays;

public class ContactRecordsTest extends DatabaseTest {

    private static ContactRecords record(String json) {
        // Builds a record from JSON in the same way server data is read, without touching the
        // database.
        return new Gson().fromJson(json, ContactRecords.class);
    }

    @Test
    public void recordIsSavedFoundUpdatedAndDeleted() {
        ContactRecords.createOrUpdateAll(Arrays.asList(record("{recordID: 1, content: 'Sick today'}"), record("{recordID: 2, content: 'Late'}")));
        assertEquals(2, ContactRecords.countUnreadRecords());

        ContactRecords first = ContactRecords.findRecord(1);
        // markAsRead must return true, and a fresh lookup must also see the record as read, so the
        // change has to be saved and not only set on the object.
        assertTrue(first.markAsRead() && ContactRecords.findRecord(1).isRead());
        assertEquals(1, ContactRecords.countUnreadRecords());

        ContactRecords.handleJsonObject(JsonParser.parseString("{recordID: 2, content: 'Late, bus broke down'}").getAsJsonObject());
        assertEquals("Late, bus broke down", ContactRecords.findRecord(2).content);
        // The update reuses recordID 2, so it changes that row in place and the count stays at 2.
        assertEquals(2, ContactRecords.getAllRecords().size());

        first.delete();
        assertNull(ContactRecords.findRecord(1));
        new Delete().from(ContactRecords.class).execute();
        assertEquals(0, ContactRecords.getAllRecords().size());
    }
}
