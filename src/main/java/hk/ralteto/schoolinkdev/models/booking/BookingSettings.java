/*
 * Reads the booking module's settings from an ActiveAndroid table, where only the flag that allows
 * multiple bookings is kept.
 */
package hk.ralteto.schoolinkdev.models.booking;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

/** The school's booking module settings. */
@Table(name = "BookingSettings")
public class BookingSettings extends Model {

    @Column( name = "enableMultipleBooking" ) public boolean enableMultipleBooking;

    public BookingSettings() {
        super();
    }

    /** The settings saved last. */
    public static BookingSettings bookingSettings() {
        // Sorting by Id in descending order makes executeSingle take the row inserted last, so
        // older rows are ignored; it returns null when the table is empty.
        return new Select().from(BookingSettings.class).orderBy("Id DESC").executeSingle();
    }
}
