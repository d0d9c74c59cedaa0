/*
 * Form screen for composing a new booking request. buildForm lays out the general and date
 * sections, and onValueChanged then handles each edit: it records the value in values under the
 * row tag and rebuilds the rows that depend on it. The resource type drives the resource fetch,
 * the time-type row and the recurring section. The resource drives the footer text, the date
 * limits and the consecutive section. The date or time type reloads the period or time rows. The
 * next button validates the form, copies its values into a BookingRequestForm and pushes
 * BookableResourcesFragment with it.
 */
package hk.ralteto.schoolinkdev.fragments.booking;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.quemb.qmbform.FormManager;
import com.quemb.qmbform.OnFormRowClickListener;
import com.quemb.qmbform.descriptor.FormDescriptor;
import com.quemb.qmbform.descriptor.FormItemDescriptor;
import com.quemb.qmbform.descriptor.OnFormRowChangeListener;
import com.quemb.qmbform.descriptor.OnFormRowValueChangedListener;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.RowValidationError;
import com.quemb.qmbform.descriptor.SectionDescriptor;
import com.quemb.qmbform.descriptor.Value;
import com.quemb.qmbform.interfaces.MultiValueListener;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseFormFragment;
import hk.ralteto.schoolinkdev.helpers.DateTimeHelper;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.managers.BookingManager;
import hk.ralteto.schoolinkdev.models.booking.BookingPeriods;
import hk.ralteto.schoolinkdev.models.booking.BookingRequestForm;
import hk.ralteto.schoolinkdev.models.booking.BookingRequests;
import hk.ralteto.schoolinkdev.models.booking.BookingResourceTypes;
import hk.ralteto.schoolinkdev.models.booking.BookingResources;
import hk.ralteto.schoolinkdev.models.booking.BookingSemesters;
import hk.ralteto.schoolinkdev.models.booking.NumberOption;
import hk.ralteto.schoolinkdev.models.booking.StringOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;

import org.joda.time.DateTime;

/**
 * 新建申請
 */
public class BookingNewRequestFragment extends BaseFormFragment implements OnFormRowClickListener, OnFormRowValueChangedListener, OnFormRowChangeListener, MultiValueListener {

    /**
     * These lists are allocated only when onActivityCreated finds semesters unset. The resource
     * callback refills resources, with the "any" entry first.
     */
    public ArrayList resourceTypes = null;
    public ArrayList resources = null;
    public ArrayList periods = null;
    /**
     * A non-null value tells onActivityCreated that data is present, so buildForm can run
     * directly. getFormStyles and updateCalendarDateLimits both dereference its endDate, so it
     * must be set before the form is built.
     */
    public BookingSemesters semesters = null;

    /**
     * Sections and rows are kept in fields so they can be removed later by reference. Each field
     * is set back to null when its row leaves the form, and the remove helpers test these nulls.
     */
    public SectionDescriptor generalSection = null;
    public RowDescriptor resourceRow = null;
    public RowDescriptor destinationRow = null;
    public RowDescriptor purposeRow = null;
    public RowDescriptor remarksRow = null;

    /**
     * Rows in this section come and go as the type, date and time type change. calendarDateRow is
     * never removed once buildForm adds it.
     */
    public SectionDescriptor dateTimeSection = null;
    public RowDescriptor calendarDateRow = null;
    public RowDescriptor timeTypeRow = null;
    public RowDescriptor startPeriodRow = null;
    public RowDescriptor endPeriodRow = null;
    public RowDescriptor startTimeRow = null;
    public RowDescriptor endTimeRow = null;

    /**
     * recurringSection exists only for recurring and cycleDay types, and consecutiveSection only
     * for consecutive types, so the two never coexist. recurringDaysSection is only created while
     * the recurring switch is on.
     */
    public SectionDescriptor recurringSection = null;
    public SectionDescriptor recurringDaysSection = null;
    public RowDescriptor repeatUntilRow = null;
    public RowDescriptor repeatEndDateRow = null;
    public RowDescriptor consecutiveDaysRow = null;
    public SectionDescriptor consecutiveSection = null;

    // Weekday types
    public final List weekDays = Arrays.asList("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun");


    /**
     * Extends the base style map with date and time picker limits and registers this fragment as
     * the multi-value listener. It requires semesters to be loaded.
     */
    @Override
    public final HashMap getFormStyles() {

        HashMap styles = super.getFormStyles();

        // By default no date before now can be picked, and the maximum is the semester end parsed
        // as yyyy-MM-dd. updateCalendarDateLimits raises the minimum per resource. Time pickers
        // step by 1 hour and 5 minutes.
        styles.put("FORM_DATE_PICKER_MIN_DATE", new Date());
        styles.put("FORM_DATE_PICKER_MAX_DATE", DateTimeHelper.getFormattedDateTime(semesters.endDate, "yyyy-MM-dd").toDate());
        styles.put("FORM_TIME_PICKER_HOUR_INTERVAL", 1);
        styles.put("FORM_TIME_PICKER_MINUTE_INTERVAL", 5);
        styles.put("FORM_MULTI_VALUE_LISTENER", this);

        return styles;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // When semesters is already set, the form is rebuilt at once from values. Otherwise
        // progress is shown, the lists are reset and resource types are fetched.
        if (semesters != null) {
            buildForm();
        } else {

            // Load resource types

            showProgress(false);

            resourceTypes = new ArrayList();
            resources = new ArrayList();
            periods = new ArrayList();

            BookingManager.getResourceTypes(new BookingNewRequestFragment$1(this));

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the action button is handled here; any other item goes to the base implementation.
        if (item.getItemId() == R.id.actionButton) {

            // Only the first validation error is reported, so the user fixes one field per press.
            List<RowValidationError> errors = formDescriptor.getFormValidation(getActivity()).getRowValidationErrors();

            if (errors.size() > 0) {

                FormItemDescriptor row = errors.get(0).getRowDescriptor();

                // Purpose is checked first whatever row failed.
                if (purposeRow.getValue() == null || ((String) purposeRow.getValue().getValue()).isEmpty()) {

                    // Purpose is required

                    UIHelpers.showMessageDialog(getActivity(), R.string.error_title, R.string.booking_error_no_purpose, null);

                } else if (row.getTag().equals("destination") && destinationRow != null && (destinationRow.getValue() == null || ((String) destinationRow.getValue().getValue()).isEmpty())) {

                    UIHelpers.showMessageDialog(getActivity(), R.string.error_title, R.string.booking_error_no_destination, null);

                } else if (row.getTag().equals("remarks") && remarksRow != null && (remarksRow.getValue() == null || ((String) remarksRow.getValue().getValue()).isEmpty())) {

                    UIHelpers.showMessageDialog(getActivity(), R.string.error_title, R.string.booking_error_no_remarks, null);

                } else if (row.getTag().equals("recurringWeekDays")) {

                    UIHelpers.showMessageDialog(getActivity(), R.string.error_title, R.string.booking_error_no_weekdays, null);

                } else if (row.getTag().equals("recurringCycleDays")) {

                    UIHelpers.showMessageDialog(getActivity(), R.string.error_title, R.string.booking_error_no_cycledays, null);

                } else {
                    // Fallback for any other failing row, such as an unset resource or start time.
                    // The row's title is filled into booking_error_general.
                    UIHelpers.showMessageDialog(getActivity(), getString(R.string.error_title), String.format(getString(R.string.booking_error_general), row.getTitle()), null);
                }

            } else {

                // Everything is ok

                // Prepare request object

                Map<String, Object> formValues = formDescriptor.getFormValues();

                // Picker values come back as the option objects rather than IDs, so they are cast
                // to the model types and their IDs are copied.
                BookingResourceTypes resourceType = (BookingResourceTypes) formValues.get("resourceTypeID");
                BookingResources resource = (BookingResources) formValues.get("resourceID");

                BookingRequestForm request = new BookingRequestForm();

                request.bookingPurpose = (String) formValues.get("bookingPurpose");
                request.destination = (String) formValues.get("destination");
                request.remarks = (String) formValues.get("remarks");

                request.resourceTypeID = resourceType.resourceTypeID;
                request.resourceID = resource.resourceID;

                // Joda's DateTime accepts the java.util.Date held by the date row, and the date is
                // sent as a yyyy-MM-dd string.
                request.calendarDate = (new DateTime(formValues.get("calendarDate"))).toString("yyyy-MM-dd");

                // Only "both" lets the user choose the time type; "byPeriod" and "byTime" fix it.
                // Any other schedule type leaves request.timeType untouched.
                if (resourceType.scheduleType.equals("both")) {
                    NumberOption timeType = (NumberOption) formValues.get("timeType");
                    request.timeType = timeType.value;
                } else if (resourceType.scheduleType.equals("byPeriod")) {
                    request.timeType = BookingRequests.TIME_TYPE_TIMETABLE_PERIOD;
                } else if (resourceType.scheduleType.equals("byTime")) {
                    request.timeType = BookingRequests.TIME_TYPE_SPECIFIC_TIME;
                }

                // Both times are always formatted, even for period bookings. Seconds are fixed at
                // 00, so a picked 14:35 is sent as 14:35:00. When no time rows are shown the value
                // is null, and Joda treats a null instant as the current time.
                DateTime startTime = new DateTime(formValues.get("startTime"));
                DateTime endTime = new DateTime(formValues.get("endTime"));
                String startTimeString = startTime.toString("HH:mm:00");
                String endTimeString = endTime.toString("HH:mm:00");

                request.startTime = startTimeString;
                request.endTime = endTimeString;

                BookingPeriods startPeriod = (BookingPeriods) formValues.get("startPeriodID");
                BookingPeriods endPeriod = (BookingPeriods) formValues.get("endPeriodID");

                // Period IDs are copied only when a start period was picked. Both period pickers
                // are added together and both are required.
                if (startPeriod != null) {
                    request.startPeriodID = startPeriod.periodID;
                    request.endPeriodID = endPeriod.periodID;
                }

                // Both flags start false, so only the branch matching the type's repeatMode can
                // set one.
                request.isRecurring = false;
                request.isConsecutive = false;

                if (resourceType.repeatMode.equals("recurring") || resourceType.repeatMode.equals("cycleDay")) {

                    request.isRecurring = (Boolean) formValues.get("isRecurring");

                    if (request.isRecurring) {

                        try {
                            if (resourceType.repeatMode.equals("recurring")) {

                                // Recurring days

                                ArrayList weekDayTypes = new ArrayList<String>();

                                // A weekday counts only when its tag is in values and its check
                                // holds true. Boxes never touched never entered values, so they
                                // count as unchecked. Ticking Mon and Wed yields "Mon,Wed".
                                for (int i = 0; i < this.weekDays.size(); i++) {

                                    String weekDayType = (String) this.weekDays.get(i);

                                    if (values.containsKey(weekDayType) && (Boolean) getFormValue(weekDayType).getValue()) {
                                        weekDayTypes.add(weekDayType);
                                    }
                                }

                                request.weekDayTypes = TextUtils.join(",", weekDayTypes);
                            } else if (resourceType.repeatMode.equals("cycleDay")) {

                                // Cycle view

                                ArrayList cycleDayTypes = new ArrayList<String>();

                                // The same rule applies to the semester's cycle days, and their
                                // cycleDayKey values are joined with commas.
                                for (int i = 0; i < semesters.cycleDays.size(); i++) {

                                    BookingSemesters.BookingCycleDay cycleDay = (BookingSemesters.BookingCycleDay)semesters.cycleDays.get(i);

                                    if (values.containsKey(cycleDay.cycleDayKey)) {
                                        if ((Boolean) getFormValue(cycleDay.cycleDayKey).getValue()) {
                                            cycleDayTypes.add(cycleDay.cycleDayKey);
                                        }
                                    }

                                }

                                request.cycleDays = TextUtils.join(",", cycleDayTypes);

                            }
                        } catch (Exception exception) {
                            // Any failure while reading the checks leaves weekDayTypes empty, and
                            // the rest of the request is still filled.
                            request.weekDayTypes = "";
                            exception.printStackTrace();
                        }

                        // Recurring settings

                        StringOption repeatUntil = (StringOption) formValues.get("repeatUntil");

                        // repeatUntil is a required picker while recurring is on, and its option's
                        // string value is sent as is.
                        request.repeatUntil = repeatUntil.value;

                        // Without a specificDate choice there is no end-date row, the value is
                        // null, and the date formats as today.
                        request.repeatEndDate = (new DateTime(formValues.get("repeatEndDate"))).toString("yyyy-MM-dd");

                    }

                } else if (resourceType.repeatMode.equals("consecutive") && resource.maxBookingDays > 1) {

                    // Consecutive booking

                    request.isConsecutive = (Boolean) formValues.get("isConsecutive");

                    // The switch only exists when the resource allows more than one day, the same
                    // test as in onResourceSelected. The day count is read only when the switch is
                    // on.
                    if (request.isConsecutive) {

                        NumberOption consecutiveDays = (NumberOption) formValues.get("consecutiveDays");
                        request.consecutiveDays = consecutiveDays.value;
                    }

                }

                // Deliver the request object to the next screen

                Bundle bundle = new Bundle();
                // The filled request is attached as a Serializable argument under the key "form".
                bundle.putSerializable("form", request);

                BookableResourcesFragment fragment = new BookableResourcesFragment();
                fragment.setArguments(bundle);
                pushFragment(fragment);
            }

            // The press is consumed whether or not validation passed.
            return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater menuInflater) {

        super.onCreateOptionsMenu(menu, menuInflater);

        menuInflater.inflate(R.menu.booking, menu);
        // The action button of the shared booking menu is relabelled as a next step.
        menu.findItem(R.id.actionButton).setTitle(R.string.booking_next);

    }

    @Override
    public void onResume() {

        super.onResume();

        setTitle(R.string.booking_menu_new_request);
        // The menu is enabled on resume and disabled on pause, so the next button shows only while
        // this screen is in front.
        setHasOptionsMenu(true);

    }

    @Override
    public void onPause() {

        super.onPause();

        setHasOptionsMenu(false);

    }

    /**
     * Ask for confirmation before deleting a row that has a value
     */
    @Override
    public void onDeleteButtonClicked (RowDescriptor rowDescriptor, Runnable onDeletePressed) {

        // A row with no value is deleted at once. Otherwise its value, cast to String, is shown in
        // the confirm dialog, which receives onDeletePressed.
        if (rowDescriptor.getValue() == null) {
            onDeletePressed.run();
        }else {
            UIHelpers.showConfirmDialog(getActivity(), getString(R.string.confirm_delete_title),
                    String.format(getString(R.string.confirm_delete_message_parameter), (String) rowDescriptor.getValue().getValue()), onDeletePressed);
        }
    }

    @Override
    public void onFormRowClick(FormItemDescriptor rowDescriptor) {

    }

    @Override
    public void onValueChanged(final RowDescriptor rowDescriptor, Value oldValue, Value newValue) {

        // values mirrors each changed row's value by tag. A cleared row drops its key, so
        // containsKey checks treat it as never set.
        String rowTag = rowDescriptor.getTag();

        if (newValue == null) {

            if (values.containsKey(rowTag)) {
                values.remove(rowTag);
            }

        } else {

            values.put(rowTag, newValue);
        }

        // Dependent rows are then rebuilt, and this can cascade. For example, a new resource type
        // refetches resources and rebuilds the schedule and recurring rows.
        if (rowTag.equals("resourceTypeID")) {
            onResourceTypeSelected(rowDescriptor, newValue);
        } else if (rowTag.equals("resourceID")) {
            onResourceSelected(rowDescriptor, newValue);
        } else if (rowTag.equals("calendarDate") || rowTag.equals("timeType")) {
            // A new date or time type makes the shown periods or times stale, so the schedule rows
            // are rebuilt.
            updateScheduleRows();
        } else if (rowTag.equals("isRecurring")) {
            updateRecurringSettings(newValue);
        } else if (rowTag.equals("isConsecutive")) {
            updateConsecutiveDays(newValue);
        } else if (rowTag.equals("repeatUntil")) {
            updateRepeatEndDate(newValue);
        }
    }

    @Override
    public void onRowChanged(RowDescriptor rowDescriptor, SectionDescriptor sectionDescriptor) {

        if (rowDescriptor.getTag().equals("isRecurring")) {

            // Posting through the list view runs the Runnable after the current row change has
            // been handled.
            listView.post(new BookingNewRequestFragment$4(this));

        }

    }

    @Override
    public void onRowAdded(RowDescriptor rowDescriptor, SectionDescriptor sectionDescriptor) {

        // Only additions to the weekday section, matched by section tag, trigger the post;
        // cycle-day rows do not.
        if (sectionDescriptor.getTag().equals("recurringWeekDays")) {

            listView.post(new BookingNewRequestFragment$4(this));

        }
    }

    @Override
    public void onRowRemoved(RowDescriptor rowDescriptor, SectionDescriptor sectionDescriptor) {

        String rowTag = rowDescriptor.getTag();

        // A removed row's value is forgotten, so rows later rebuilt behind a containsKey check
        // start from their defaults.
        if (values.containsKey(rowTag)) {
            values.remove(rowDescriptor.getTag());
        }
    }

    /**
     * Form methods
     */
    public final void buildForm() {

        // Reset form

        formDescriptor = FormDescriptor.newInstance();
        // The cell config reads semesters, so buildForm cannot run before semesters is loaded.
        formDescriptor.setCellConfig(getFormStyles());

        // General section

        generalSection = SectionDescriptor.newInstance("general", getString(R.string.booking_general_information));
        formDescriptor.addSection(generalSection);

        // Resource types

        RowDescriptor resourceTypeRow = RowDescriptor.newInstance("resourceTypeID", "selectorPickerDialog", getString(R.string.booking_resource_type), getFormValue("resourceTypeID"));
        // This row is added first, at index 0, which the resource picker's insert at index 1
        // relies on. Each row is seeded from getFormValue so a rebuilt form shows earlier answers.
        resourceTypeRow.setDataSource(new BookingNewRequestFragment$3(this));
        resourceTypeRow.setRequired(true);
        generalSection.addRow(resourceTypeRow);

        // Purpose and remarks

        purposeRow = RowDescriptor.newInstance("bookingPurpose", "textInline", getString(R.string.booking_purpose), getFormValue("bookingPurpose"));
        purposeRow.setRequired(true);
        generalSection.addRow(purposeRow);

        // Remarks start optional. onResourceTypeSelected makes them required when the type's
        // remarksField is 1.
        remarksRow = RowDescriptor.newInstance("remarks", "textViewInline", getString(R.string.booking_remarks), getFormValue("remarks"));
        generalSection.addRow(remarksRow);

        // Date and time section

        dateTimeSection = SectionDescriptor.newInstance("datetime", getString(R.string.booking_date_settings));
        formDescriptor.addSection(dateTimeSection);

        // Calendar date

        calendarDateRow = RowDescriptor.newInstance("calendarDate", "date", getString(R.string.booking_calendar_date), values.containsKey("calendarDate") ? getFormValue("calendarDate") : new Value(new java.util.Date()));
        calendarDateRow.setRequired(true);
        // Replaces the seeded date with today and bounds the picker from today to the semester
        // end.
        updateCalendarDateLimits(null);
        dateTimeSection.addRow(calendarDateRow);

        // Bind the form to the list view

        formManager = new FormManager();
        // Listeners are attached after setup. A saved resource type is then replayed, so its
        // dependent rows are rebuilt on the bound form.
        formManager.setup(formDescriptor, listView, getActivity(), false);
        formManager.setOnFormRowClickListener(this);
        formManager.setOnFormRowChangeListener(this);
        formManager.setOnFormRowValueChangedListener(this);

        if (values.containsKey("resourceTypeID")) {
            onResourceTypeSelected(resourceTypeRow, getFormValue("resourceTypeID"));
        }
    }

    /**
     * Resource type selected, show the corresponding schedule settings
     */
    public final void onResourceTypeSelected (final RowDescriptor rowDescriptor, final Value value) {

        final BookingResourceTypes resourceType = (BookingResourceTypes)value.getValue();

        // Remove the existing rows

        if (resourceRow != null) {
            // The resource and destination rows belong to the previous type, so they are dropped.
            // The resource callback adds new ones once the fetch returns.
            generalSection.removeRow(resourceRow);
            resourceRow = null;
        }

        if (destinationRow != null) {
            generalSection.removeRow(destinationRow);
           destinationRow = null;
        }

        // The footer shows only the type remarks until a resource is chosen; onResourceSelected
        // then adds the resource remarks.
        generalSection.setFooterTitle(resourceType.remarks);
        remarksRow.setRequired(resourceType.remarksField == 1);

        // Resources

        showProgress(false);

        // The fetch is asynchronous, so the rest of this method runs before the resource picker
        // exists. Progress stays visible until the callback returns.
        BookingManager.getResources(resourceType.resourceTypeID, new BookingNewRequestFragment$5(this, resourceType, rowDescriptor));

        // Time type

        if (timeTypeRow != null) {
            dateTimeSection.removeRow(timeTypeRow);
            timeTypeRow = null;
        }

        // Only "both" needs a time-type picker, since the other schedule types fix the mode.
        if (resourceType.scheduleType.equals("both")) {

            timeTypeRow = RowDescriptor.newInstance("timeType", "selectorPickerDialog", getString(R.string.booking_time_type), getFormValue("timeType"));
            timeTypeRow.setDataSource(new BookingNewRequestFragment$6(this));
            timeTypeRow.setRequired(true);
            dateTimeSection.addRow(timeTypeRow);
        }

        // Calendar date range

        updateCalendarDateLimits(null);
        // The date is reset to today before the schedule rows are rebuilt. With "both", no period
        // or time rows appear until a time type has a value.
        updateScheduleRows();

        // Remove recurring settings

        if (recurringSection != null) {
            // Every repeat section from the previous type is cleared before the new type decides
            // which ones to add.
            formDescriptor.removeSection(recurringSection);
            recurringSection = null;
        }

        if (recurringDaysSection != null) {
            formDescriptor.removeSection(recurringDaysSection);
            recurringDaysSection = null;
        }

        if (consecutiveSection != null) {
            formDescriptor.removeSection(consecutiveSection);
            consecutiveSection = null;
        }

        // Recurring and cycleDay types share the recurring switch. Consecutive types get their
        // switch only after a resource is picked, in onResourceSelected.
        if (resourceType.repeatMode.equals("recurring") || resourceType.repeatMode.equals("cycleDay")) {
            recurringSection = SectionDescriptor.newInstance("recurringSetting", getString(R.string.booking_recurring_settings));
            formDescriptor.addSection(recurringSection);

            RowDescriptor isRecurring = RowDescriptor.newInstance("isRecurring", "booleanSwitch", getString(R.string.booking_is_recurring), values.containsKey("isRecurring") ? getFormValue("isRecurring") : new Value(false));
            recurringSection.addRow(isRecurring);

            // A saved switch state is replayed so the repeat rows return after a rebuild.
            if (values.containsKey("isRecurring")) {
                updateRecurringSettings(getFormValue("isRecurring"));
            }
        }
    }

    /**
     * Resource selected, update the UI accordingly
     */
    public final void onResourceSelected (final RowDescriptor rowDescriptor, final Value value) {

        // Runs from value changes and from the resource callback. The type is read back from the
        // form values, so a type must already be chosen.
        BookingResources resource = (BookingResources)value.getValue();
        BookingResourceTypes resourceType = (BookingResourceTypes)getFormValue("resourceTypeID").getValue();

        // Update the resource remarks

        if (resource.remarks != null) {
            // When both exist, the type remarks come first and the resource remarks follow after a
            // blank line. If the resource has none, the type remarks are shown alone.
            if (resourceType.remarks != null) {
                generalSection.setFooterTitle(resourceType.remarks + "\n\n" + resource.remarks);
            } else {
                generalSection.setFooterTitle(resource.remarks);
            }
        } else {
            generalSection.setFooterTitle(resourceType.remarks);
        }

        // Update calendar date limit

        updateCalendarDateLimits(resource);

        // Consecutive booking

        if (consecutiveSection != null) {
            // Any old consecutive section is removed first; only a consecutive-mode type may add a
            // new one.
            formDescriptor.removeSection(consecutiveSection);
            consecutiveSection = null;
        }

        // Only resources that allow more than one day get the switch, and only then is a saved
        // isConsecutive replayed.
        if (resourceType.repeatMode.equals("consecutive")) {

            if (resource.maxBookingDays > 1) {

                consecutiveSection = SectionDescriptor.newInstance("consecutiveSetting",  getString(R.string.booking_consecutive_settings));
                formDescriptor.addSection(consecutiveSection);

                RowDescriptor isConsecutive = RowDescriptor.newInstance("isConsecutive", "booleanSwitch", getString(R.string.booking_is_consecutive), values.containsKey("isConsecutive") ? getFormValue("isConsecutive") : new Value(false));
                consecutiveSection.addRow(isConsecutive);
            }

            if (consecutiveSection != null && values.containsKey("isConsecutive")) {
                updateConsecutiveDays(getFormValue("isConsecutive"));
            }
        }

    }

    /**
     * Sets the date row to the earliest allowed date and limits its picker to the range from that
     * date to the semester end. With a null resource the floor is now; otherwise it is the
     * resource's first bookable date. The current date value is always replaced.
     */
    public final void updateCalendarDateLimits (BookingResources resource) {

        // Update calendar date limit

        java.util.Date firstDate = resource != null ? resource.getFirstBookableDate() : new java.util.Date();

        calendarDateRow.setValue(new Value<java.util.Date>(firstDate));

        // getFormStyles is called again for the base styles, then the minimum date is overridden
        // and the result is set on the date row.
        HashMap styles = getFormStyles();
        styles.put("FORM_DATE_PICKER_MIN_DATE", firstDate);
        styles.put("FORM_DATE_PICKER_MAX_DATE", DateTimeHelper.getFormattedDateTime(semesters.endDate, "yyyy-MM-dd").toDate());
        calendarDateRow.setCellConfig(styles);
    }

    /**
     * Booking logics, such as recurring and consecutive
     */

    public final void updateRecurringSettings (Value value) {

        // Remove the recurring days and repeat rows

        if (recurringDaysSection != null) {
            // Each call first removes the day checks and the repeat rows, then rebuilds them only
            // when the switch is on. Switching off therefore leaves just the switch.
            formDescriptor.removeSection(recurringDaysSection);
            recurringDaysSection = null;
        }

        if (repeatUntilRow != null) {
            recurringSection.removeRow(repeatUntilRow);
            repeatUntilRow = null;
        }

        if (repeatEndDateRow != null) {
            recurringSection.removeRow(repeatEndDateRow);
            repeatEndDateRow = null;
        }

        // The value is unboxed in the if, so it must hold a Boolean.
        Boolean isRecurring = (Boolean) value.getValue();

        if (isRecurring) {

            repeatUntilRow = RowDescriptor.newInstance("repeatUntil", "selectorPickerDialog", getString(R.string.booking_repeat_until), getFormValue("repeatUntil"));
            repeatUntilRow.setDataSource(new BookingNewRequestFragment$10(this));
            repeatUntilRow.setRequired(true);
            recurringSection.addRow(repeatUntilRow);

            // The day list depends on the type: a fixed Mon to Sun list for "recurring" and the
            // semester's cycle days for "cycleDay".
            BookingResourceTypes resourceType = (BookingResourceTypes)getFormValue("resourceTypeID").getValue();
            boolean isRecurringMode = resourceType.repeatMode.equals("recurring");

            if (isRecurringMode) {

                recurringDaysSection = SectionDescriptor.newInstance("recurringWeekDays", getString(R.string.booking_recurring_weekdays));
                formDescriptor.addSection(recurringDaysSection);

                for (int i = 0; i < weekDays.size(); i++) {

                    final String weekDayType = (String)weekDays.get(i);

                    // Each day is a check row tagged with its own name, such as "Tue". The submit
                    // code looks up that same key in values.
                    RowDescriptor weekDay = RowDescriptor.newInstance(weekDayType, "booleanCheck", weekDayType, values.containsKey(weekDayType) ? getFormValue(weekDayType) : new Value(false));
                    recurringDaysSection.addRow(weekDay);

                }

            } else if (resourceType.repeatMode.equals("cycleDay")) {

                recurringDaysSection = SectionDescriptor.newInstance("recurringCycleDays", getString(R.string.booking_recurring_cycledays));
                formDescriptor.addSection(recurringDaysSection);

                for (int i = 0; i < semesters.cycleDays.size(); i++) {

                    final BookingSemesters.BookingCycleDay cycleDay = (BookingSemesters.BookingCycleDay)semesters.cycleDays.get(i);

                    // Cycle-day rows use cycleDayKey as the tag and cycleDayName as the label, and
                    // the key is what gets submitted.
                    RowDescriptor day = RowDescriptor.newInstance(cycleDay.cycleDayKey, "booleanCheck", cycleDay.cycleDayName, values.containsKey(cycleDay.cycleDayKey) ? getFormValue(cycleDay.cycleDayKey) : new Value(false));
                    recurringDaysSection.addRow(day);

                }

            }

            // A saved repeat choice is replayed so a specific end-date row reappears.
            if (values.containsKey("repeatUntil")) {
                updateRepeatEndDate(getFormValue("repeatUntil"));
            }

        }

    }

    public final void updateRepeatEndDate (Value value) {

        // Remove repeat end date then add them again

        if (repeatEndDateRow != null) {
            recurringSection.removeRow(repeatEndDateRow);
            repeatEndDateRow = null;
        }

        // Only "specificDate" shows an end-date row; any other option just removes it.
        StringOption option = (StringOption)value.getValue();

        if (option.value.equals("specificDate")) {
            HashMap styles = getFormStyles();
            java.util.Date firstDate = new java.util.Date();

            // With a resource chosen, the picker floor and the default date are its first bookable
            // date. Otherwise the default is now and the base minimum stays.
            if (values.containsKey("resourceID")) {
                BookingResources resource = (BookingResources)getFormValue("resourceID").getValue();
                firstDate = resource.getFirstBookableDate();
                styles.put("FORM_DATE_PICKER_MIN_DATE", firstDate);
            }

            repeatEndDateRow = RowDescriptor.newInstance("repeatEndDate", "date", getString(R.string.booking_end_date), values.containsKey("repeatEndDate") ? getFormValue("repeatEndDate") : new Value(firstDate));
            recurringSection.addRow(repeatEndDateRow);

            repeatEndDateRow.setCellConfig(styles);
        }

    }

    public final void updateConsecutiveDays (Value value) {

        // Remove existing rows

        if (consecutiveDaysRow != null) {
           // The days picker is rebuilt on each toggle. It appears only while the switch is on and
           // a resource is chosen.
           consecutiveSection.removeRow(consecutiveDaysRow);
            consecutiveDaysRow = null;
        }

        boolean isConsecutive = (boolean)value.getValue();

        if (isConsecutive && values.containsKey("resourceID")) {

            consecutiveDaysRow = RowDescriptor.newInstance("consecutiveDays", "selectorPickerDialog", getString(R.string.booking_consecutive_days), getFormValue("consecutiveDays"));
            consecutiveDaysRow.setDataSource(new BookingNewRequestFragment$11(this));
            consecutiveDaysRow.setRequired(true);
            consecutiveSection.addRow(consecutiveDaysRow);

        }

    }

    /**
     * Schedule logics depending on time type
     */

    public final void updateScheduleRows () {

        // Remove the existing rows

        removeTimeRows();

        // Nothing is added until a resource type exists. The old period and time rows were already
        // removed above.
        if (values.containsKey("resourceTypeID")) {

            BookingResourceTypes resourceType = (BookingResourceTypes)getFormValue("resourceTypeID").getValue();
            // Period or time rows are added only when the date row holds a date.
            java.util.Date calendarDate = (java.util.Date)calendarDateRow.getValue().getValue();

            if (calendarDate != null) {

                if (resourceType.scheduleType.equals("both")) {

                    // With "both", rows wait for a time-type choice. A value that matches neither
                    // constant adds nothing.
                    if (timeTypeRow.getValue() != null) {

                        int timeType = ((NumberOption)timeTypeRow.getValue().getValue()).value;

                        if (timeType == BookingRequests.TIME_TYPE_TIMETABLE_PERIOD) {

                            // byPeriod

                            loadPeriods();
                        } else if (timeType == BookingRequests.TIME_TYPE_SPECIFIC_TIME) {

                            // byTime

                            addTimeRows();
                        }
                    }
                } else if (resourceType.scheduleType.equals("byTime")) {

                    // Add time rows

                    addTimeRows();

                } else if (resourceType.scheduleType.equals("byPeriod")) {

                    loadPeriods();
                }
            }
        }
    }

    /**
     * Removes whichever of the four period and time rows are shown and nulls their fields. Rows
     * that are already absent are skipped.
     */
    public final void removeTimeRows () {
        // Start and end periods

        if (startPeriodRow != null) {
            dateTimeSection.removeRow(startPeriodRow);
            startPeriodRow = null;
        }

        if (endPeriodRow != null) {
            dateTimeSection.removeRow(endPeriodRow);
            endPeriodRow = null;
        }

        if (startTimeRow != null) {
            dateTimeSection.removeRow(startTimeRow);
            startTimeRow = null;
        }

        if (endTimeRow != null) {
            dateTimeSection.removeRow(endTimeRow);
            endTimeRow = null;
        }
    }

    public final void addTimeRows () {

        // Removing first keeps period rows from sitting beside time rows and stops time rows being
        // duplicated.
        removeTimeRows();

        // Times default to now unless a value for the tag is already in values, as after a
        // rebuild.
        startTimeRow = RowDescriptor.newInstance("startTime", "time", getString(R.string.booking_start_time), values.containsKey("startTime") ? getFormValue("startTime") : new Value(new java.util.Date()));
        startTimeRow.setRequired(true);
        dateTimeSection.addRow(startTimeRow);

        endTimeRow = RowDescriptor.newInstance("endTime", "time", getString(R.string.booking_end_time), values.containsKey("endTime") ? getFormValue("endTime") : new Value(new java.util.Date()));
        endTimeRow.setRequired(true);
        dateTimeSection.addRow(endTimeRow);
    }

    public final void loadPeriods () {

        // Progress is shown here and hidden by the periods callback in both outcomes.
        showProgress(false);

        java.util.Date calendarDate = (java.util.Date)calendarDateRow.getValue().getValue();
        // The date row's value is sent formatted as yyyy-MM-dd, with a four-digit year and
        // two-digit month and day.
        String calendarDateString = (new DateTime(calendarDate)).toString("yyyy-MM-dd");

        FormBody.Builder payload = new FormBody.Builder();
        payload.add("calendarDate", calendarDateString);

        // Type and resource IDs are added only when chosen. This lets periods be fetched for a
        // type before any resource is picked.
        if (values.containsKey("resourceTypeID")) {
            BookingResourceTypes resourceType = (BookingResourceTypes)getFormValue("resourceTypeID").getValue();
            payload.add("resourceTypeID", Integer.toString(resourceType.resourceTypeID));
        }

        if (values.containsKey("resourceID")) {
            BookingResources resource = (BookingResources)getFormValue("resourceID").getValue();
            payload.add("resourceID", Integer.toString(resource.resourceID));
        }

        // Period rows are built asynchronously by the callback and appended to the date section
        // once the response arrives.
        BookingManager.getPeriods(payload.build(), new BookingNewRequestFragment$7(this));
    }
}
