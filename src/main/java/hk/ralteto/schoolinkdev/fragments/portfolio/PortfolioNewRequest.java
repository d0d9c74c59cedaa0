/*
 * Builds and submits the form for a new portfolio record. buildForm fetches the category types,
 * and initDescriptors then lays out the sections. It draws on those types and on the option lists
 * and earlier values inherited from BasePortfolioFormFragment. It hands the descriptor to a
 * FormManager bound to listView. Clicking a row goes through onFormRowClick and onGetImage to put
 * a picked image path into that row. The toolbar action reads the form values, checks them in a
 * fixed order and requires a ticked category. It then posts the values as a multipart body with
 * the user's ID appended.
 */
package hk.ralteto.schoolinkdev.fragments.portfolio;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quemb.qmbform.FormManager;
import com.quemb.qmbform.OnFormRowClickListener;
import com.quemb.qmbform.descriptor.FormItemDescriptor;
import com.quemb.qmbform.descriptor.ImageDelegateListener;
import com.quemb.qmbform.descriptor.MultiValueDelegate;
import com.quemb.qmbform.descriptor.OnFormRowValueChangedListener;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.SectionDescriptor;
import com.quemb.qmbform.descriptor.SelectorPickerDelegate;
import com.quemb.qmbform.descriptor.Value;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BasePortfolioFormFragment;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.managers.AppManager;
import hk.ralteto.schoolinkdev.managers.AppManager.Callback;
import hk.ralteto.schoolinkdev.managers.PortfolioManager;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.portfolio.PortfolioApprovalTeacher;
import hk.ralteto.schoolinkdev.models.portfolio.PortfolioCategoryType;
import hk.ralteto.schoolinkdev.models.portfolio.YearStringOption;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import okhttp3.MultipartBody;

/**
 * Acts as the form's row click listener and value change listener. initDescriptors registers it
 * with the FormManager.
 */
public class PortfolioNewRequest extends BasePortfolioFormFragment implements OnFormRowClickListener, OnFormRowValueChangedListener {

    /**
     * Holds the image row last clicked, from the moment onFormRowClick opens the picture chooser
     * until onGetImage hands it the chosen path and sets it back to null.
     */
    public ImageDelegateListener imageDelegate;
    /**
     * Result of the latest submit check. Each press sets it to true, and the first failing rule
     * sets it to false.
     */
    public boolean valid;
    /**
     * The student the record is for, resolved in onActivityCreated. Its canApplyPortfolio decides
     * whether the approval teacher and service hours rows appear, and its userID is sent with the
     * record.
     */
    public AppUser appUser;

    /**
     * True only when the user can apply, at least one section is loaded, and the first section's
     * needApproval equals 1. Both initDescriptors and the submit check call it, so the approval
     * teacher row is required exactly when it was added.
     */
    public boolean needsApprovalTeacher() {
        return appUser.canApplyPortfolio() && sections.size() > 0
                && sections.get(0).needApproval == 1;
    }

    @Override
    public void buildForm() {
        // Starts as an empty list so the field is not null while the fetch is still pending.
        categoryTypes = new ArrayList<>();
        // A failed request shows its message, and initDescriptors is never called, so the form
        // stays unbuilt.
        PortfolioManager.getPortfolioCategoryTypes(new Callback<List<PortfolioCategoryType>>() {
            @Override
            public void onFailure(int httpStatusCode, String errMsg) {
                showDialog(errMsg);
            }

            @Override
            public void onSuccess(List<PortfolioCategoryType> body) {
                // Skips building when the fragment has already left its activity, because
                // getString and the list view need it attached.
                if (!isAdded()) return;
                categoryTypes = body;
                // Runs only after the category types arrive, because the category section adds one
                // checkbox row per type.
                initDescriptors();

            }
        });

    }

    @Override
    public void initDescriptors() {
        // The base call runs first. The sections below are then added to formDescriptor in display
        // order.
        super.initDescriptors();


        // basicSection holds the attachments section. It is a multivalue section, so the user can
        // add more image rows.
        basicSection = SectionDescriptor.newInstance("attachments", getString(R.string.portfolio_attachments));
        basicSection.setMultivalueSection(true);
        basicSection.setmMultiValueDelegate(new MultiValueDelegate() {
            @Override
            public RowDescriptor newMultiValueRow() {
                return null;
            }

            @Override
            public RowDescriptor newMultiValueRowWithValue(Object value) {

                // Each image row added through the delegate gets a random UUID tag, so two such
                // rows never share a tag in the form values.
                RowDescriptor rowDescriptor = RowDescriptor.newInstance(UUID.randomUUID().toString(), "image", getString(R.string.portfolio_choose_picture), new Value<String>((String) value));

                return rowDescriptor;
            }
        });
        formDescriptor.addSection(basicSection);

        // When earlier values exist, attachments is read as a map from row tag to image path, and
        // each entry becomes a prefilled image row. Otherwise one empty row tagged attachment is
        // shown.
        if (values.containsKey("attachments")) {
            HashMap map = (HashMap) (values.containsKey("attachments") ? values.get("attachments") : null);


            Set<Map.Entry<String, Object>> set = map.entrySet();

            for (Iterator<Map.Entry<String, Object>> it = set.iterator(); it.hasNext(); ) {
                Map.Entry<String, Object> entry = it.next();
                RowDescriptor row = RowDescriptor.newInstance(entry.getKey(), "image", getString(R.string.portfolio_choose_picture), new Value<String>((String) entry.getValue()));
                basicSection.addRow(row);
            }

        } else {
            RowDescriptor row = RowDescriptor.newInstance("attachment", "image", getString(R.string.portfolio_choose_picture));
            basicSection.addRow(row);
        }

        // roleSection holds the general information section: location, programme names and
        // organisation.
        roleSection = SectionDescriptor.newInstance("general", getString(R.string.portfolio_general_information));
        formDescriptor.addSection(roleSection);

        locationRow = RowDescriptor.newInstance("location", "selectorPickerDialog", getString(R.string.portfolio_location), getFormValue("location"));
        locationRow.setDataSource(new SelectorPickerDelegate() {
            @Override
            public int getTotalCount() {
                return locationOptions.size();
            }

            @Override
            public Object getItem(int pos) {
                return locationOptions.get(pos);
            }

            @Override
            public String getText(int pos) {
                return locationOptions.get(pos).name;
            }
        });
        locationRow.setRequired(true);

        // The section type presets the location. Inside picks the first location option and
        // outside picks the second, so the outside case needs at least two options.
        if (section.isInside()) {
           locationRow.setValue(new Value<>(locationOptions.get(0)));
        } else if (section.isOutside()) {
            locationRow.setValue(new Value<>(locationOptions.get(1)));
        }

        // Unless the section allows both, the location picker is disabled and the user cannot
        // change it.
        if (!section.isBoth()) {
            locationRow.setDisabled(true);
        }

        roleSection.addRow(locationRow);

        nameRow = RowDescriptor.newInstance("programmeNameEng", "textViewInline", getString(R.string.portfolio_programme_name_eng), getFormValue("programmeNameEng"));
        roleSection.addRow(nameRow);
        nameChiRow = RowDescriptor.newInstance("programmeNameChi", "textViewInline", getString(R.string.portfolio_programme_name_chi), getFormValue("programmeNameChi"));
        roleSection.addRow(nameChiRow);

        organisationRow = RowDescriptor.newInstance("organisation", "textViewInline", getString(R.string.portfolio_organisation), getFormValue("organisation"));
        roleSection.addRow(organisationRow);

        // locationSection holds the optional section: description and the prize names.
        locationSection = SectionDescriptor.newInstance("optional", getString(R.string.portfolio_optional_information));
        formDescriptor.addSection(locationSection);

        descriptionRow = RowDescriptor.newInstance("description", "textViewInline", getString(R.string.portfolio_description), getFormValue("description"));
        locationSection.addRow(descriptionRow);

        prizeNameRow = RowDescriptor.newInstance("prizeNameEng", "textViewInline", getString(R.string.portfolio_prizes_name), getFormValue("prizeNameEng"));
        locationSection.addRow(prizeNameRow);

        prizeNameChiRow = RowDescriptor.newInstance("prizeNameChi", "textViewInline", getString(R.string.portfolio_prizes_name_chi), getFormValue("prizeNameChi"));
        locationSection.addRow(prizeNameChiRow);

        // descriptionSection holds the category section.
        descriptionSection = SectionDescriptor.newInstance("category", getString(R.string.portfolio_category));
        formDescriptor.addSection(descriptionSection);

        // Adds one checkbox row per category type, tagged with the type's name, so a saved tick
        // for a type comes back through getFormValue under that name.
        for (int i = 0; i < categoryTypes.size(); ++i) {
            RowDescriptor row = RowDescriptor.newInstance(categoryTypes.get(i).getName(), "booleanCheck", categoryTypes.get(i).toString(), getFormValue(categoryTypes.get(i).getName()));
            descriptionSection.addRow(row);
        }



        // categorySection holds the approval teacher section, which is added only when
        // needsApprovalTeacher is true.
        if (needsApprovalTeacher()) {
            categorySection = SectionDescriptor.newInstance("approvalTeacher", getString(R.string.portfolio_approval_teacher));
            formDescriptor.addSection(categorySection);

            PortfolioApprovalTeacher approvalTeacher = null;

            // A default ID above -1 preselects the first teacher with that ID. With no match, or
            // no default, the row starts empty and must still be filled before submit.
            if (section.defaultApprovalTeacherID > -1) {

                for (int i = 0; i < approvalTeachers.size(); i++) {
                    if (approvalTeachers.get(i).teacherID == section.defaultApprovalTeacherID) {
                        approvalTeacher = approvalTeachers.get(i);
                        break;
                    }
                }
            }

            approvalTeacherRow = RowDescriptor.newInstance("approvalTeacher", "selectorPickerDialog", getString(R.string.portfolio_approval_teacher), new Value<PortfolioApprovalTeacher>(approvalTeacher));
            approvalTeacherRow.setDataSource(new SelectorPickerDelegate() {
                @Override
                public int getTotalCount() {
                    return approvalTeachers.size();
                }

                @Override
                public Object getItem(int pos) {
                    return approvalTeachers.get(pos);
                }

                @Override
                public String getText(int pos) {
                    return approvalTeachers.get(pos).teacherName;
                }
            });
            approvalTeacherRow.setRequired(true);
            categorySection.addRow(approvalTeacherRow);
        }

        // attachmentSection holds the participating role section.
        attachmentSection = SectionDescriptor.newInstance("participatingRole", getString(R.string.portfolio_participating_role));
        formDescriptor.addSection(attachmentSection);

        roleRow = RowDescriptor.newInstance("participatingRole", "selectorPickerDialog", getString(R.string.portfolio_participating_role), getFormValue("participatingRole"));
        roleRow.setDataSource(new SelectorPickerDelegate() {
            @Override
            public int getTotalCount() {
                return roles.size();
            }

            @Override
            public Object getItem(int pos) {
                return roles.get(pos);
            }

            @Override
            public String getText(int pos) {
                return roles.get(pos).name;
            }
        });
        roleRow.setRequired(true);
        attachmentSection.addRow(roleRow);

        // periodSection holds the start and end school years, the end date and, when allowed, the
        // service hours.
        periodSection = SectionDescriptor.newInstance("date", getString(R.string.portfolio_start_date));
        formDescriptor.addSection(periodSection);


        startYearRow = RowDescriptor.newInstance("startSchoolYear", "selectorPickerDialog", getString(R.string.portfolio_start_school_year), getFormValue("startSchoolYear"));
        // Start and end school year both pick from yearOptions, the year options built in
        // onActivityCreated.
        startYearRow.setDataSource(new SelectorPickerDelegate() {
            @Override
            public int getTotalCount() {
                return yearOptions.size();
            }

            @Override
            public Object getItem(int pos) {
                return yearOptions.get(pos);
            }

            @Override
            public String getText(int pos) {
                return yearOptions.get(pos).name;
            }
        });
        startYearRow.setRequired(true);
        periodSection.addRow(startYearRow);

        endYearRow = RowDescriptor.newInstance("endSchoolYear", "selectorPickerDialog", getString(R.string.portfolio_end_school_year), getFormValue("endSchoolYear"));
        endYearRow.setDataSource(new SelectorPickerDelegate() {
            @Override
            public int getTotalCount() {
                return yearOptions.size();
            }

            @Override
            public Object getItem(int pos) {
                return yearOptions.get(pos);
            }

            @Override
            public String getText(int pos) {
                return yearOptions.get(pos).name;
            }
        });
        endYearRow.setRequired(true);
        periodSection.addRow(endYearRow);

        // The end date falls back to today when no earlier value exists.
        endDateRow = RowDescriptor.newInstance("endDate", "date", getString(R.string.portfolio_end_date), values.containsKey("endDate") ? getFormValue("endDate") : new Value<Date>(new Date()));
        endDateRow.setRequired(true);
        periodSection.addRow(endDateRow);

        // date picker range: six years back to four years ahead
        Date today = new Date();
        Calendar minCalendar = Calendar.getInstance();
        minCalendar.setTime(today);
        // Calendar.add moves only the year and keeps the month and day. The picker window
        // therefore runs from today's date six years ago to the same date four years on, with a
        // February 29 clamped to February 28 in a common year.
        minCalendar.add(Calendar.YEAR, -6);

        Calendar maxCalendar = Calendar.getInstance();
        maxCalendar.setTime(today);
        maxCalendar.add(Calendar.YEAR, 4);

        // The picker limits are added to the style map returned by getFormStyles, and that map is
        // set on the end date row alone.
        HashMap cellExtra = getFormStyles();
        cellExtra.put("FORM_DATE_PICKER_MIN_DATE", minCalendar.getTime());
        cellExtra.put("FORM_DATE_PICKER_MAX_DATE", maxCalendar.getTime());

        endDateRow.setCellConfig(cellExtra);


        // The service hours row appears only when the first section's allowStudentInputHours
        // equals 1. Otherwise the form has no serviceHours value.
        if (appUser.canApplyPortfolio() && sections.size() > 0 && sections.get(0).allowStudentInputHours == 1) {
            serviceHoursRow = RowDescriptor.newInstance("serviceHours", "numberInline", getString(R.string.portfolio_service_hours), getFormValue("serviceHours"));
            periodSection.addRow(serviceHoursRow);
        }

        // The manager is created after every section exists, so setup renders the whole form into
        // listView and sends clicks and value changes back to this fragment.
        formManager = new FormManager();

        formManager.setup(formDescriptor, listView, getActivity());
        formManager.setOnFormRowClickListener(this);
        formManager.setOnFormRowValueChangedListener(this);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // userID takes priority over a serialized appUser. When arguments exist but carry neither
        // key, appUser is not assigned here. Only a missing arguments bundle falls back to the
        // default user.
        if (getArguments() != null) {
            if (getArguments().containsKey("userID")) {
                appUser = AppUser.findUser(getArguments().getInt("userID"));
            } else if (getArguments().containsKey("appUser")) {
                appUser = (AppUser) getArguments().getSerializable("appUser");
            }
        } else {
            appUser = AppUser.getDefaultUser();
        }

        int currentYear = Calendar.getInstance().get(Calendar.YEAR);

        yearOptions = new ArrayList<>();
        // Builds ten options, from six years back through three years ahead. Each option is named
        // by its start and end year and valued by the start year. With current year N, the first
        // is named N-6 - N-5 with value N-6, and the last is named N+3 - N+4 with value N+3.
        for (int i = currentYear - 6; i < currentYear + 4; i++) {
            Integer year = i + 1;
            String name = String.format("%d - %d", i, year);
            YearStringOption option = new YearStringOption(name, i);


            yearOptions.add(option);
        }

        loadSections();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.portfolio, menu);
    }

    @Override
    public void onFormRowClick(FormItemDescriptor formItemDescriptor) {
        // Casts every clicked row to an image delegate and stores it, so the path from the picture
        // chooser can go back to that same row.
        imageDelegate = (ImageDelegateListener) formItemDescriptor;
        showChoosePictureDialog();
    }

    @Override
    public void onGetImage(String path) {
        // Relies on onFormRowClick having stored a row first. The reference is then cleared, so a
        // later image cannot land in an old row.
        imageDelegate.onPickImage(path);
        imageDelegate = null;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.actionButton) {
            // Reads the values fresh on each press. The checks below stop at the first failure and
            // show one error.
            formValues = formDescriptor.getFormValues();
            valid = true;

            // Attachments come back as a list. If it is null or empty, the no attachment error is
            // shown and no other rule runs.
            if (formValues.get("attachments") == null || ((List) formValues.get("attachments")).size() == 0) {
                valid = false;
                showNoAttachmentError();
            } else {
                if (formValues.get("location") == null) {
                    System.out.println("location fail");
                    valid = false;
                    showNullBlockError();
                } else if (formValues.get("startSchoolYear") == null) {
                    System.out.println("startyear fail");
                    valid = false;
                    showNullBlockError();
                } else if (formValues.get("endSchoolYear") == null) {
                    System.out.println("endyear fail");
                    valid = false;
                    showNullBlockError();
                } else {
                    YearStringOption startYear = (YearStringOption) formValues.get("startSchoolYear");
                    YearStringOption endYear = (YearStringOption) formValues.get("endSchoolYear");

                    int startYearValue = startYear.value;
                    int endYearValue = endYear.value;

                    // Compares the start year held in each option's value. A start of N and an end
                    // of N passes as a single school year, while a start of N+1 and an end of N
                    // shows the number error.
                    if (startYearValue > endYearValue) {
                        System.out.println("year fail");

                        valid = false;
                        showNumberFailError();
                    } else if (formValues.get("programmeNameEng") == null) {
                        System.out.println("activityeng fail");

                        valid = false;
                        showNullBlockError();
                    } else if (formValues.get("programmeNameChi") == null) {
                        System.out.println("activitychi fail");

                        valid = false;
                        showNullBlockError();
                    } else if (formValues.get("organisation") == null) {
                        System.out.println("organisat fail");

                        valid = false;
                        showNullBlockError();
                    } else if (formValues.get("location") == null) {
                        System.out.println("location fail");

                        valid = false;
                        showNullBlockError();
                    } else if (formValues.get("participatingRole") == null) {
                        System.out.println("role fail");

                        valid = false;
                        showNullBlockError();
                    } else if (needsApprovalTeacher() && formValues.get("approvalTeacher") == null) {
                        System.out.println("approval teacher fail");

                        valid = false;
                        showNullBlockError();
                    }
                }
            }


            if (valid) {
                // selectedIndex counts the unticked categories, and it can reach
                // categoryTypes.size() only on the last pass. For example, three types with none
                // ticked count 1, 2, 3 and fail, while one tick stops the count at 2. With no
                // category types the loop never runs and the check passes.
                selectedIndex = 0;

                // fails when no category is ticked
                for (int i = 0; i < categoryTypes.size(); i++) {
                    if (!categoryTypes.get(i).ticked) {
                        selectedIndex++;
                    }

                    if (selectedIndex == categoryTypes.size()) {
                        valid = false;
                        showNullBlockError();
                        System.out.println("category fail");

                    }
                }
            }

            if (valid) {
                showProgress(false);

                // Turns the form values into a multipart body and appends appUser's userID as a
                // text part.
                MultipartBody.Builder builder = buildMultipartBody(formValues);
                builder.addFormDataPart("userID", Integer.toString(appUser.userID));


                // On failure, or when success is false, the progress indicator is hidden and the
                // user is told the record was not saved.
                PortfolioManager.submitPortfolioRequest(builder.build(), new AppManager.GetJsonCallback() {
                    @Override
                    public void onFailure(Exception ex) {
                        System.out.print(ex);
                        hideProgress();
                        UIHelpers.showMessageDialog(getActivity(), R.string.error_title, R.string.portfolio_save_failed, null);
                    }

                    @Override
                    public void onSuccess(JsonElement json) {
                        System.out.println(json);
                        if (json != null) {
                            // Reads the success flag from the top-level object. popFragment runs
                            // from the message dialog's callback, so the screen closes only after
                            // the dialog calls back.
                            JsonObject element = json.getAsJsonObject();


                            // The dialog and the pop back happen only when the response's success
                            // flag is true; a refusal's data is its message, not the record.
                            if (element.get("success").getAsBoolean()) {
                                element.getAsJsonArray("data");
                                hideProgress();

                                UIHelpers.showMessageDialog(getActivity(), R.string.portfolio_success, R.string.portfolio_form_save_success, new UIHelpers.DialogCallback() {
                                    @Override
                                    public void onSuccess(Dialog dialog) {
                                        popFragment();

                                    }
                                });
                            } else {
                                onFailure(null);
                            }

                        }
                    }
                });

            }
        }
        // The base handler still runs for every menu item, including after a submit has started.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The options menu, and so the submit action, is shown only while the fragment is resumed.
        // onResume turns it back on and sets the title.
        setHasOptionsMenu(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        setTitle(R.string.portfolio_new_request);
        setHasOptionsMenu(true);
    }
}
