package hk.ralteto.schoolinkdev.fragments.booking;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import hk.ralteto.schoolinkdev.managers.BookingManager;
import hk.ralteto.schoolinkdev.models.booking.BookingResources;

import java.util.Map;

/**
 * Confirmed: submits the request with the resource picked for each bookable date.
 */
class BookableResourcesFragment$3 implements Runnable {
    public final BookableResourcesFragment fragment;

    public BookableResourcesFragment$3(BookableResourcesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.showProgress(false);
        JsonArray bookings = new JsonArray();
        // Each date row is tagged with its date; rows of dates that cannot be booked hold no resource.
        for (Map.Entry<String, Object> value : fragment.formDescriptor.getFormValues().entrySet()) {
            if (value.getValue() instanceof BookingResources) {
                JsonObject booking = new JsonObject();
                // The form key is the date string and is sent as calendarDate.
                booking.addProperty("calendarDate", value.getKey());
                booking.addProperty("resourceID", ((BookingResources) value.getValue()).resourceID);
                bookings.add(booking);
            }
        }
        // The bookings array is added to the request's own fields. It is sent even when empty, if
        // no date had a resource.
        JsonObject request = fragment.request.toJson();
        request.add("bookings", bookings);
        BookingManager.submitBooking(request, new BookableResourcesFragment$3$1(this));
    }
}
