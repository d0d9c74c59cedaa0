/*
 * Builds the selected-dates form of BookableResourcesFragment from the fragment's bookableDates
 * list. A new form descriptor gets one multi-value section with a picker row per date. Each row's
 * title, required flag, initial value and background color depend on whether the date has free
 * resources and whether it was booked before. The form is then handed to a new FormManager bound
 * to the fragment's list view. Two flags gathered in a first pass decide whether a
 * not-all-available warning appears and whether the confirm menu is offered.
 */
package hk.ralteto.schoolinkdev.fragments.booking;

import android.graphics.Color;

import com.quemb.qmbform.FormManager;
import com.quemb.qmbform.descriptor.FormDescriptor;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.SectionDescriptor;
import com.quemb.qmbform.descriptor.Value;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.models.booking.BookableDates;

import java.util.HashMap;

class BookableResourcesFragment$1$1 implements Runnable {
    public final BookableResourcesFragment$1 parent;

    public BookableResourcesFragment$1$1(BookableResourcesFragment$1 parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        BookableResourcesFragment fragment = parent.fragment;
        fragment.formDescriptor = FormDescriptor.newInstance();
        fragment.formDescriptor.setCellConfig(fragment.getFormStyles());

        fragment.datesSection = SectionDescriptor.newInstance("selectedDates", fragment.getString(R.string.booking_selected_dates));
        fragment.datesSection.setMultivalueSection(true);
        // Users can remove rows from this section but cannot add new ones.
        fragment.datesSection.setCanAddValue(false);
        fragment.formDescriptor.addSection(fragment.datesSection);

        // Both flags start true and only the first loop clears them. A date booked before clears
        // noneBookedBefore. Any other date with at least one free resource clears noneAvailable,
        // so a booked-before date never clears noneAvailable, even when it has free resources.
        boolean noneBookedBefore = true;
        boolean noneAvailable = true;
        for (int j = 0; j < fragment.bookableDates.size(); j++) {
            BookableDates bookableDate = (BookableDates) fragment.bookableDates.get(j);
            if (bookableDate.bookedBefore) {
                noneBookedBefore = false;
            } else if (bookableDate.availableResources.size() > 0) {
                noneAvailable = false;
            }
        }

        for (int i = 0; i < fragment.bookableDates.size(); i++) {
            BookableDates bookableDate = (BookableDates) fragment.bookableDates.get(i);
            // The calendar date serves as the row's tag and as its initial title. The tag is what
            // error and delete messages show for the row later.
            RowDescriptor descriptor = RowDescriptor.newInstance(bookableDate.calendarDate, "selectorPickerDialog", bookableDate.calendarDate);
            // Each row gets its own data source, built from that date's entry.
            descriptor.setDataSource(new BookableResourcesFragment$2(bookableDate));

            HashMap styles = fragment.getFormStyles();
            // White is the default background, and the branches below replace it for unbookable or
            // previously booked dates.
            styles.put("BACKGROUND_COLOR", Color.WHITE);

            // With no free resource the row is disabled and optional, on a translucent red
            // background. Its title reads booked, with the person who booked it, or not bookable.
            if (bookableDate.availableResources.size() == 0) {
                descriptor.setRequired(false);
                descriptor.setDisabled(true);

                if (bookableDate.bookedBefore) {
                    descriptor.setTitle(bookableDate.calendarDateDisplay() + " (" + bookableDate.bookedPerson + ") \n" + fragment.getString(R.string.booking_booked));
                } else
                    descriptor.setTitle(bookableDate.calendarDateDisplay() + "\n" + fragment.getString(R.string.booking_not_bookable));
                styles.put("BACKGROUND_COLOR", 0x99FF0000);
            } else {
                descriptor.setRequired(true);
                // If the request's resourceID is not -1, the title reports availability, or the
                // booker's name on a translucent yellow background for a date booked before. If it
                // is -1, the title asks the user to pick.
                if (fragment.request.resourceID != -1) {
                    if (!bookableDate.bookedBefore) {
                        descriptor.setTitle(bookableDate.calendarDateDisplay() + "\n" + fragment.getString(R.string.booking_available));
                    } else {
                        descriptor.setTitle(bookableDate.calendarDateDisplay() + " (" + bookableDate.bookedPerson + ") \n" + fragment.getString(R.string.booking_booked));
                        styles.put("BACKGROUND_COLOR", 0x99F7DD89);
                    }
                } else {
                    descriptor.setTitle(bookableDate.calendarDateDisplay() + "\n" + fragment.getString(R.string.booking_press_to_select));
                }
                // Each row with free resources starts with its first resource preselected, so the
                // required check passes unless that value is removed.
                descriptor.setValue(new Value<>(bookableDate.availableResources.get(0)));
            }
            fragment.datesSection.addRow(descriptor, styles);
        }

        fragment.formManager = new FormManager();
        fragment.formManager.setup(fragment.formDescriptor, fragment.listView, fragment.getActivity());

        // For example, if any one date was booked before, the warning dialog opens once the form
        // is set up.
        if (!noneBookedBefore) {
            UIHelpers.showMessageDialog(fragment.getActivity(), R.string.booking_not_all_avail_title, R.string.booking_not_all_avail_message, null);
        }
        // The confirm menu is requested only when a date not booked before has at least one free
        // resource.
        if (!noneAvailable) {
            fragment.setHasOptionsMenu(true);
        }
    }
}
