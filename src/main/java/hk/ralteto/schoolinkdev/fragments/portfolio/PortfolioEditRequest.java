/*
 * Fragment that shows one existing portfolio record as a form and sends edits or a delete request
 * to the server. onCreate copies the record out of the arguments bundle. onActivityCreated builds
 * the start and end school-year choices and calls loadSections. buildForm starts the category
 * fetch. initDescriptors needs categoryTypes, sections, roles and approvalTeachers to be loaded
 * before it lays out the form sections and attaches the FormManager. isEditable and needsApproval
 * compare the first loaded section with sectionId, and they decide which rows are disabled and
 * whether the approval-teacher section appears. The options menu validates the form and submits it
 * through PortfolioManager, or asks before deleting.
 */
package hk.ralteto.schoolinkdev.fragments.portfolio;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.quemb.qmbform.FormManager;
import com.quemb.qmbform.OnFormRowClickListener;
import com.quemb.qmbform.descriptor.FormItemDescriptor;
import com.quemb.qmbform.descriptor.ImageDelegateListener;
import com.quemb.qmbform.descriptor.OnFormRowValueChangedListener;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.SectionDescriptor;
import com.quemb.qmbform.descriptor.Value;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BasePortfolioFormFragment;
import hk.ralteto.schoolinkdev.managers.PortfolioManager;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.portfolio.PortfolioApprovalTeacher;
import hk.ralteto.schoolinkdev.models.portfolio.PortfolioCategoryRecord;
import hk.ralteto.schoolinkdev.models.portfolio.PortfolioRole;
import hk.ralteto.schoolinkdev.models.portfolio.SchoolStringOption;
import hk.ralteto.schoolinkdev.models.portfolio.YearStringOption;
import hk.ralteto.schoolinkdev.network.APIHttpClient;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

public class PortfolioEditRequest extends BasePortfolioFormFragment implements OnFormRowClickListener, OnFormRowValueChangedListener {
    /**
     * Sent as the activityID form part when the record is saved.
     */
    public String activityId;
    /**
     * Kept as text and parsed with Integer.parseInt at each comparison, so it must hold a number
     * when isEditable, needsApproval or the menu run.
     */
    public String sectionId;
    public String activityName;
    public String activityNameChi;
    public String activityDescriptionChi;
    public String prizeNameEng;
    public String prizeNameChi;
    public String location;
    /**
     * Start and end years are the first calendar year of a school year as text; "2019" is shown as
     * "2019 - 2020".
     */
    public String startYear;
    public String endYear;
    public String organization;
    /**
     * Date text in yyyy-MM-dd form; onCreate parses it into parsedEndDate.
     */
    public String endDate;
    /**
     * Reset to true at the start of every save attempt; any failed check clears it.
     */
    public boolean valid = true;
    /**
     * Filled in onActivityCreated with ten options around the stored year.
     */
    public ArrayList startYearOptions;
    public ArrayList endYearOptions;
    public PortfolioRole selectedRole;
    /**
     * -1 when the bundle has no approvalTeacherID, which leaves the teacher picker empty.
     */
    public int approvalTeacherId;
    /**
     * -1 when the bundle has no roleID, which skips the search for a preselected role.
     */
    public int roleId;
    public String approvalStatus;
    public AppUser user;
    /**
     * Scratch flag for the category loop in initDescriptors, reset for each category type.
     */
    public boolean matched = false;
    public ArrayList attachmentPaths;
    /**
     * Stays -1 until onCreate reads it; the edit menu appears only when it equals sectionId.
     */
    public int mainSectionId = -1;
    /**
     * Empty string when the bundle has none; the hours row then starts blank instead of parsing a
     * number.
     */
    public String serviceHours;
    /**
     * Stays null when endDate is missing or fails to parse; the date row then starts empty and the
     * picker gets no limits.
     */
    public Date parsedEndDate;
    /**
     * Categories already on the record, matched against categoryTypes by categoryID.
     */
    public ArrayList categoryRecords;

    /**
     * Set by onFormRowClick to the clicked image row and cleared by onGetImage, so each click
     * receives at most one picked image.
     */
    public ImageDelegateListener imageListener;
    public RowDescriptor startSchoolYearRow;
    public RowDescriptor endSchoolYearRow;
    public RowDescriptor hoursInputRow;

    @Override
    public void initDescriptors() {
        super.initDescriptors();

        // Index 0 is inside school and index 1 is outside; the location row below picks its
        // initial value by these positions.
        locationOptions = new ArrayList();
        locationOptions.add(new SchoolStringOption(getString(R.string.portfolio_inside),0));
        locationOptions.add(new SchoolStringOption(getString(R.string.portfolio_outside),1));

        // The field names do not match their contents: basicSection holds attachments, roleSection
        // the general rows, locationSection the optional rows, descriptionSection categories,
        // categorySection the approval teacher and attachmentSection the role.
        basicSection = SectionDescriptor.newInstance("attachments", getString(R.string.portfolio_attachments));

        basicSection.setMultivalueSection(true);

        //MultiValue section Factory delegate use to create a new row when the "add" button is tapped
        basicSection.setmMultiValueDelegate(new PortfolioEditRequest$1(this));
        formDescriptor.addSection(basicSection);

        // onCreate stores attachment URLs under keys attachment1, attachment2 and so on; each
        // becomes a prefilled image row. With no map or an empty map, one blank "attachment" row
        // is added so there is always a slot. HashMap iteration order is unspecified, so rows need
        // not follow key order.
        if (this.values.containsKey("attachments")) {


            Map mappedValues = ((HashMap) this.values.get("attachments"));
            if (mappedValues.size() > 0) {
                for (Object entryObj : mappedValues.entrySet()) {
                    Map.Entry entry = (Map.Entry) entryObj;

                    String key = (String) entry.getKey();
                    String value = (String) entry.getValue();

                    RowDescriptor imageRow = RowDescriptor.newInstance(key, "image", getString(R.string.portfolio_choose_picture), new Value(value));
                    addRowToSection(imageRow, basicSection);
                }

            } else {
                RowDescriptor row = RowDescriptor.newInstance("attachment", "image", getString(R.string.portfolio_choose_picture));
                addRowToSection(row, basicSection);
            }

        } else {
            RowDescriptor row = RowDescriptor.newInstance("attachment", "image", getString(R.string.portfolio_choose_picture));
            addRowToSection(row, basicSection);
        }





        roleSection = SectionDescriptor.newInstance("general", getString(R.string.portfolio_general_information));
        formDescriptor.addSection(roleSection);

        // Only these two location strings set locationRow. Any other value, including null, leaves
        // locationRow unset and the next line fails.
        if (location.equals("InsideSchool")) {
            locationRow = RowDescriptor.newInstance("location", "selectorPickerDialog", getString(R.string.portfolio_location), new Value(locationOptions.get(0)));
        } else if (location.equals("OutsideSchool")) {
            locationRow = RowDescriptor.newInstance("location", "selectorPickerDialog", getString(R.string.portfolio_location), new Value(locationOptions.get(1)));
        }
        locationRow.setDataSource(new PortfolioEditRequest$2(this));

        // When a section is loaded and its isBoth() is false, the location cannot be changed even
        // if the record is editable.
        if (section != null) {
            if (!section.isBoth()) {
                locationRow.setDisabled(true);
            }
        }

        if (!isEditable()) {
            locationRow.setDisabled(true);
        }
        roleSection.addRow(locationRow);
        // Every row below is disabled when isEditable is false, which turns the form into a
        // read-only view.
        nameRow = RowDescriptor.newInstance("programmeNameEng", "textViewInline", getString(R.string.portfolio_programme_name_eng), new Value(this.activityName));
        if (!isEditable()) {
            nameRow.setDisabled(true);
        }
        roleSection.addRow(nameRow);
        nameChiRow = RowDescriptor.newInstance("programmeNameChi", "textViewInline", getString(R.string.portfolio_programme_name_chi), new Value(this.activityNameChi));
        if (!isEditable()) {
            nameChiRow.setDisabled(true);
        }
        roleSection.addRow(nameChiRow);
        organisationRow = RowDescriptor.newInstance("organisation", "textViewInline", getString(R.string.portfolio_organisation), new Value(this.organization));
        if (!isEditable()) {
            organisationRow.setDisabled(true);
        }

        roleSection.addRow(organisationRow);

        locationSection = SectionDescriptor.newInstance("optional", getString(R.string.portfolio_optional_information));
        formDescriptor.addSection(locationSection);

        descriptionRow = RowDescriptor.newInstance("description", "textViewInline", getString(R.string.portfolio_description), new Value(this.activityDescriptionChi));
        if (!isEditable()) {
            descriptionRow.setDisabled(true);
        }
        locationSection.addRow(descriptionRow);
        prizeNameRow = RowDescriptor.newInstance("prizeNameEng", "textViewInline", getString(R.string.portfolio_prizes_name), new Value(this.prizeNameEng));
        if (!isEditable()) {
            prizeNameRow.setDisabled(true);
        }
        locationSection.addRow(prizeNameRow);
        prizeNameChiRow = RowDescriptor.newInstance("prizeNameChi", "textViewInline", getString(R.string.portfolio_prizes_name_chi), new Value(this.prizeNameChi));
        if (!isEditable()) {
            prizeNameChiRow.setDisabled(true);
        }
        locationSection.addRow(prizeNameChiRow);

        descriptionSection = SectionDescriptor.newInstance("category", getString(R.string.portfolio_category));
        formDescriptor.addSection(descriptionSection);

        // Each category type gets a checkbox, checked and marked ticked when some record has the
        // same categoryID. Example: types with IDs 1, 2 and 3 and records holding {2} give
        // unchecked, checked, unchecked.
        for (int i = 0; i < categoryTypes.size(); i++) {
            matched = false;
            for (int k = 0; k < this.categoryRecords.size(); k++) {
                if (categoryTypes.get(i).categoryID == ((PortfolioCategoryRecord) this.categoryRecords.get(k)).categoryID) {
                    categoryTypes.get(i).ticked = true;
                    RowDescriptor catRow = RowDescriptor.newInstance(categoryTypes.get(i).getName(), "booleanCheck", categoryTypes.get(i).toString(), new Value(true));
                    if (!isEditable()) {
                        catRow.setDisabled(true);
                    }
                    descriptionSection.addRow(catRow);
                    matched = true;
                    break;
                }
            }
            if (!matched) {
                RowDescriptor catRow = RowDescriptor.newInstance(categoryTypes.get(i).getName(), "booleanCheck", categoryTypes.get(i).toString(), new Value(false));
                if (!isEditable()) {
                    catRow.setDisabled(true);
                }
                descriptionSection.addRow(catRow);
            }
        }

        PortfolioApprovalTeacher selectedTeacher = null;
        // The approval-teacher section exists only when needsApproval is true. An ID of -1, or one
        // not found in approvalTeachers, leaves the picker value null.
        if (needsApproval()) {
            categorySection = SectionDescriptor.newInstance("approvalTeacher", getString(R.string.portfolio_approval_teacher));

            formDescriptor.addSection(categorySection);
            if (this.approvalTeacherId > -1) {
                for (int i = 0; i < approvalTeachers.size(); i++) {
                    if (approvalTeachers.get(i).teacherID == approvalTeacherId) {
                        selectedTeacher = approvalTeachers.get(i);
                        break;
                    }
                }

            }
            this.approvalTeacherRow = RowDescriptor.newInstance("approvalTeacher", "selectorPickerDialog", getString(R.string.portfolio_approval_teacher), new Value(selectedTeacher));

            approvalTeacherRow.setDataSource(new PortfolioEditRequest$3(this));
            approvalTeacherRow.setRequired(true);
            if (!isEditable()) {
                approvalTeacherRow.setDisabled(true);
            }
            categorySection.addRow(approvalTeacherRow);
        }



        attachmentSection = SectionDescriptor.newInstance("participatingRole", getString(R.string.portfolio_participating_role));
        formDescriptor.addSection(attachmentSection);
        // The role search runs only for a real roleID; if no role matches, selectedRole keeps
        // whatever it held before.
        if (this.roleId > -1) {
            for (int i = 0; i < roles.size(); i++) {
                if (roles.get(i).roleID == roleId) {
                    selectedRole = roles.get(i);
                    break;
                }
            }

        }
        roleRow = RowDescriptor.newInstance("participatingRole", "selectorPickerDialog", getString(R.string.portfolio_participating_role), new Value(selectedRole));

        roleRow.setDataSource(new PortfolioEditRequest$4(this));
        roleRow.setRequired(true);
        if (!isEditable()) {
            roleRow.setDisabled(true);
        }
        attachmentSection.addRow(roleRow);

        periodSection = SectionDescriptor.newInstance("date", getString(R.string.portfolio_start_date));
        formDescriptor.addSection(periodSection);

        // startYear must be numeric text; "2019" becomes the option labelled "2019 - 2020" with
        // value 2019, matching the labels built in onActivityCreated.
        int year = Integer.parseInt(this.startYear);
        startSchoolYearRow = RowDescriptor.newInstance("startSchoolYear", "selectorPickerDialog", getString(R.string.portfolio_start_school_year), new Value(new YearStringOption(year + " - " + (year + 1), year)));
        startSchoolYearRow.setDataSource(new PortfolioEditRequest$5(this));
        startSchoolYearRow.setRequired(true);
        if (!isEditable()) {
            startSchoolYearRow.setDisabled(true);
        }
        periodSection.addRow(startSchoolYearRow);

        int endyear = Integer.parseInt(this.endYear);
        endSchoolYearRow = RowDescriptor.newInstance("endSchoolYear", "selectorPickerDialog", getString(R.string.portfolio_end_school_year), new Value(new YearStringOption(endyear + " - " + (endyear + 1), endyear)));
        endSchoolYearRow.setDataSource(new PortfolioEditRequest$6(this));
        endSchoolYearRow.setRequired(true);
        if (!isEditable()) {
            endSchoolYearRow.setDisabled(true);
        }
        periodSection.addRow(endSchoolYearRow);


        endDateRow = RowDescriptor.newInstance("endDate", "date", getString(R.string.portfolio_end_date), new Value(this.parsedEndDate));
        endDateRow.setRequired(true);
        if (!isEditable()) {
            endDateRow.setDisabled(true);
        }
        periodSection.addRow(endDateRow);
        // Limit the date picker to the range around the stored end date
        if (this.parsedEndDate != null) {
            Calendar min = Calendar.getInstance();
            min.setTime(this.parsedEndDate);
            min.add(Calendar.YEAR, -6);
            Calendar max = Calendar.getInstance();
            max.setTime(this.parsedEndDate);
            max.add(Calendar.YEAR, 4);
            HashMap formStyles = getFormStyles();
            formStyles.put("FORM_DATE_PICKER_MIN_DATE", min.getTime());
            formStyles.put("FORM_DATE_PICKER_MAX_DATE", max.getTime());
            endDateRow.setCellConfig(formStyles);
        }

        // The hours row appears only when the user can apply, the first loaded section is this
        // record's section, and that section lets students enter hours.
        if (user.canApplyPortfolio() && sections.size() > 0 && sections.get(0).sectionID == Integer.parseInt(sectionId) && sections.get(0).allowStudentInputHours == 1) {
            hoursInputRow = RowDescriptor.newInstance("serviceHours", "numberInline", getString(R.string.portfolio_service_hours),
                    this.serviceHours.isEmpty() ? new Value(serviceHours) : new Value(Float.parseFloat(this.serviceHours)));
            periodSection.addRow(hoursInputRow);
            if (!isEditable()) {
                hoursInputRow.setDisabled(true);
            }
        }

        // The FormManager is set up only after every section is added, so the list view shows the
        // complete form, and this fragment receives row clicks and value changes.
        this.formManager = new FormManager();
        this.formManager.setup(formDescriptor, listView, getActivity());

        formManager.setOnFormRowClickListener(this);
        formManager.setOnFormRowValueChangedListener(this);

        this.hideProgress();

        setHasOptionsMenu(true);

    }

    @Override
    public void buildForm() {
        // categoryTypes starts empty before the fetch; PortfolioEditRequest$9 handles the reply.
        categoryTypes = new ArrayList<>();
        PortfolioManager.getPortfolioCategoryTypes(new PortfolioEditRequest$9(this));

    }

    /**
     * Sets the disabled flag both ways, so rows added here, including attachment rows, always
     * follow isEditable at the time they are added.
     */
    public void addRowToSection(RowDescriptor row, SectionDescriptor section) {
        if (!isEditable()) {
            row.setDisabled(true);
        } else {
            row.setDisabled(false);
        }

        section.addRow(row);
    }

    @Override
    public void onGetImage(String imagePath) {
        // Passes the picked file path to the row whose click opened the picture dialog, then
        // forgets that row.
        imageListener.onPickImage(imagePath);
        imageListener = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // The lists are cleared first so that building the activity again does not append a second
        // set of years.
        startYearOptions.clear();
        endYearOptions.clear();


        int year = Integer.parseInt(this.startYear);
        int endYearValue = Integer.parseInt(this.endYear);

        // The loop runs from six years before to three years after; for startYear "2020" it yields
        // ten options from "2014 - 2015" to "2023 - 2024".
        for (int i = year - 6; i < year + 4; i++) {
            String label = String.format("%d - %d", i, i + 1);
            YearStringOption option = new YearStringOption(label, i);
            startYearOptions.add(option);
        }
        for (int i = endYearValue - 6; i < endYearValue + 4; i++) {
            String label = String.format("%d - %d", i, i + 1);
            YearStringOption option = new YearStringOption(label, i);
            endYearOptions.add(option);
        }

        // loadSections runs only after both year lists are ready.
        this.loadSections();

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The signed-in user decides, through canApplyPortfolio, whether the form can be edited
        // and whether the hours row appears.
        user = AppUser.getDefaultUser();
        Bundle data = this.getArguments();
        if (data != null) {
            activityId = data.getString("activityID");
            sectionId = data.getString("sectionID");
            activityName = data.getString("activityName");
            activityNameChi = data.getString("activityNameChi");
            activityDescriptionChi = data.getString("activityDescriptionChi");
            prizeNameEng = data.getString("prizeNameEng");
            prizeNameChi = data.getString("prizeNameChi");
            location = data.getString("location");
            startYear = data.getString("startYear");
            endYear = data.getString("endYear");
            endDate = data.getString("endDate");
            // Absent IDs become -1; present ones must be numeric text.
            approvalTeacherId = data.getString("approvalTeacherID") != null ? Integer.parseInt(data.getString("approvalTeacherID")) : -1;
            approvalStatus = data.getString("approvalStatus");
            roleId = data.getString("roleID") != null ? Integer.parseInt(data.getString("roleID")) : -1;
            organization = data.getString("organization");
            // mainSectionID must be present and numeric, because Integer.parseInt throws
            // NumberFormatException on null or other text.
            mainSectionId = Integer.parseInt(data.getString("mainSectionID"));
            attachmentPaths = data.getStringArrayList("attachments");
            categoryRecords = (ArrayList) data.getSerializable("categories");
            serviceHours = data.getString("serviceHours") != null ? data.getString("serviceHours") : "";

            // Each stored path becomes an absolute URL under a numbered key, so two paths give
            // attachment1 and attachment2.
            String attachmentUrl = "";
            HashMap attachmentsMap = new HashMap();
            for (int i = 0; i < attachmentPaths.size(); i++) {
                attachmentUrl = APIHttpClient.getAbsoluteUrl((String) attachmentPaths.get(i));
                attachmentsMap.put("attachment" + (i + 1), attachmentUrl);
            }

            this.values.put("attachments", attachmentsMap);
        }

        // A parse failure is only printed, and parsedEndDate stays null.
        if (endDate != null) {
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            try {
                parsedEndDate = format.parse(endDate);
            } catch (ParseException e) {
                System.out.println(e);
            }
        }


        // The lists are created here because onCreate runs before onActivityCreated, which clears
        // and fills them.
        this.startYearOptions = new ArrayList();
        this.endYearOptions = new ArrayList();
    }

    /**
     * When approval is needed, the record stays editable unless approvalStatus is exactly
     * "approved". Otherwise the user must be able to apply and the first loaded section must be
     * this record's section. With no sections loaded, the result is false.
     */
    public boolean isEditable() {
        if (needsApproval()) {
            return !approvalStatus.equals("approved");
        }

        return (user.canApplyPortfolio() && sections.size() > 0 && sections.get(0).sectionID == Integer.parseInt(sectionId));
    }

    public boolean needsApproval() {
        // Example: sections[0] with sectionID 5 and needApproval 1, together with sectionId "5"
        // and a user who can apply, gives true.
        return (user.canApplyPortfolio() && sections.size() > 0 && sections.get(0).sectionID == Integer.parseInt(sectionId) && (sections.get(0).needApproval == 1));
    }

    public void onResume() {
        super.onResume();
        setTitle(R.string.portfolio_edit_request);
        // formManager exists only after initDescriptors, so the menu comes back on resume only
        // once the form is built.
        if (formManager != null)
            setHasOptionsMenu(true);
    }

    public void onPause() {
        super.onPause();
        // Turned off on pause and turned back on in initDescriptors, or on resume once the form is
        // set up, so the menu does not show while the form is not set up.
        setHasOptionsMenu(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The edit_portfolio menu is inflated only for an editable record whose sectionId equals
        // mainSectionId; otherwise no menu items are added.
        if (isEditable()) {

            System.out.println("section: " + mainSectionId + " Integer.parseInt(sectionID): " + Integer.parseInt(sectionId));

            if (mainSectionId == Integer.parseInt(sectionId)) {
                inflater.inflate(R.menu.edit_portfolio, menu);
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.saveButton) {
            //send a portfolio record to the server to be saved
            //validate and then save
            formValues = formDescriptor.getFormValues();

            valid = true;
            // A missing attachment list or an empty one both count as having no attachments.
            if (formValues.get("attachments") == null || ((List) formValues.get("attachments")).size() == 0) {
                valid = false;
                showNoAttachmentError();
            } else if (formValues.get("location") == null) {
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
            } else if (((YearStringOption) formValues.get("startSchoolYear")).value > ((YearStringOption) formValues.get("endSchoolYear")).value) {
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
            } else if (needsApproval()) {
                if (formValues.get("approvalTeacher") == null) {
                    System.out.println("approval teacher fail");
                    valid = false;
                    showNullBlockError();
                }
            }

            // The loop counts unticked category types; when the count reaches the number of types,
            // none is ticked and an error is shown. That happens only on the last pass, so the
            // error appears once. With no category types at all, the loop does not run and the
            // check passes.
            if (valid) { //Check if a category was selected
                selectedIndex = 0;
                for (int i = 0; i < categoryTypes.size(); i++) {
                    if (!categoryTypes.get(i).ticked) {
                        selectedIndex += 1;
                    }
                    if (selectedIndex == categoryTypes.size()) {
                        valid = false;
                        showNullBlockError();
                        System.out.println("category fail");
                    }
                }
            }

            if (valid) {
                // Progress is shown before the request; PortfolioEditRequest$7 handles the reply,
                // and its runnable hides the progress again on success.
                showProgress(false);
                // The multipart body built from the form values is extended with the user's ID and
                // this record's activityID before it is sent.
                final MultipartBody body = buildMultipartBody(formValues)
                        .addFormDataPart("userID", Integer.toString(user.userID))
                        .addFormDataPart("activityID", activityId)
                        .build();
                PortfolioManager.submitPortfolioRequest(body, new PortfolioEditRequest$7(this));

            }
        } else if (item.getItemId() == R.id.deleteButton) {
            // Deleting needs confirmation; PortfolioEditRequest$11 handles the confirm button and
            // PortfolioEditRequest$12 the cancel button.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.portfolio_confirm_delete_text);
            builder.setTitle(R.string.portfolio_delete);

            builder.setPositiveButton(R.string.portfolio_confirm, new PortfolioEditRequest$11(this));
            builder.setNegativeButton(R.string.portfolio_cancel, new PortfolioEditRequest$12());

            AlertDialog dialog = builder.create();
            dialog.show();
        }
        // The superclass result is returned for every item, including the two handled here.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onFormRowClick(FormItemDescriptor rowDescriptor) {
        // The clicked row is cast to ImageDelegateListener, so only image rows are expected to
        // send clicks here. It is kept until onGetImage delivers the chosen picture.
        imageListener = (ImageDelegateListener) rowDescriptor;
        showChoosePictureDialog();
    }

}
