/*
 * Gives portfolio entry forms shared loading, editing and upload logic. loadSections fetches the
 * sections, then calls loadTeachers to fetch approval teachers and roles, and only then calls the
 * subclass's buildForm, so the form is built after both responses. onValueChanged records each row
 * edit in values: category rows flip their ticked flag, and rows whose tag contains "attachment"
 * are gathered into one map. buildMultipartBody turns a map of form values into a multipart
 * upload, sending images from local files, the image loader's disk cache, or a download made while
 * the request is written. categoryTypes must be set before onValueChanged or buildMultipartBody
 * runs, and sections must not be empty before an upload is built.
 */
package hk.ralteto.schoolinkdev.base;

import android.content.DialogInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quemb.qmbform.descriptor.FormDescriptor;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.SectionDescriptor;
import com.quemb.qmbform.descriptor.Value;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.managers.PortfolioManager;
import hk.ralteto.schoolinkdev.models.portfolio.PortfolioApprovalTeacher;
import hk.ralteto.schoolinkdev.models.portfolio.PortfolioCategoryType;
import hk.ralteto.schoolinkdev.models.portfolio.PortfolioRole;
import hk.ralteto.schoolinkdev.models.portfolio.PortfolioSection;
import hk.ralteto.schoolinkdev.models.portfolio.SchoolStringOption;
import hk.ralteto.schoolinkdev.models.portfolio.YearStringOption;
import hk.ralteto.schoolinkdev.network.APIHttpClient;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

import org.joda.time.DateTime;
import org.json.JSONObject;

public abstract class BasePortfolioFormFragment extends BaseFormFragment {

    /**
     * Replaced by loadSections. buildMultipartBody always sends the sectionID of the first
     * element.
     */
    public ArrayList<PortfolioSection> sections;
    /**
     * Read by onValueChanged and buildMultipartBody, so it must be non-null before either one
     * runs.
     */
    public List<PortfolioCategoryType> categoryTypes;
    public Map formValues;
    public int selectedIndex = 0;
    public boolean firstLoad = true;

    public SectionDescriptor basicSection;
    public SectionDescriptor roleSection;
    public SectionDescriptor locationSection;
    public SectionDescriptor descriptionSection;
    public SectionDescriptor periodSection;
    public SectionDescriptor attachmentSection;
    public SectionDescriptor categorySection;

    public RowDescriptor locationRow;
    public RowDescriptor nameRow;
    public RowDescriptor nameChiRow;
    public RowDescriptor descriptionRow;
    public RowDescriptor startYearRow;
    public RowDescriptor endYearRow;
    public RowDescriptor roleRow;
    public RowDescriptor organisationRow;
    public RowDescriptor prizeNameRow;
    public RowDescriptor prizeNameChiRow;
    public RowDescriptor endDateRow;
    public RowDescriptor approvalTeacherRow;
    public RowDescriptor serviceHoursRow;

    /**
     * The first loaded section, or null when the server returns none.
     */
    public PortfolioSection section;

    public ArrayList<YearStringOption> yearOptions;
    public ArrayList<PortfolioApprovalTeacher> approvalTeachers;
    public ArrayList<PortfolioRole> roles;

    /**
     * Option value 0 means inside school and 1 means outside. buildMultipartBody turns these into
     * "InsideSchool" and "OutsideSchool".
     */
    public ArrayList<SchoolStringOption> locationOptions;

    // region init descriptors
    public void initDescriptors() {

        // Each call replaces the form descriptor and the location options with new instances.
        formDescriptor = FormDescriptor.newInstance();
        formDescriptor.setCellConfig(getFormStyles());

        locationOptions = new ArrayList();
        locationOptions.add(new SchoolStringOption(getString(R.string.portfolio_inside), 0));
        locationOptions.add(new SchoolStringOption(getString(R.string.portfolio_outside), 1));
    }

    // endregion

    // region Load initial data

    public final void loadTeachers() {
        // roles is an empty list rather than null until the response replaces it.
        roles = new ArrayList<>();
        // The teachers come after the sections; the form is built once both are in.
        PortfolioManager.getApprovalTeachers(new SimpleJSONCallback() {

            @Override
            public void handle(JSONObject json) {
                super.handle(json);
                // The TypeToken keeps the element type, so Gson builds lists of the model classes
                // rather than generic maps.
                approvalTeachers = new Gson().fromJson(json.optJSONArray("teachers").toString(), new TypeToken<ArrayList<PortfolioApprovalTeacher>>() {}.getType());
                roles = new Gson().fromJson(json.optJSONArray("roles").toString(), new TypeToken<ArrayList<PortfolioRole>>() {}.getType());
                buildForm();
            }
        });
    }

    public final void loadSections() {
        // Until the response arrives, sections is an empty list rather than null.
        sections = new ArrayList<>();
        // buildForm runs only after the sections (the user's main section first) and then the
        // teachers have loaded, because the form depends on them.
        PortfolioManager.getPortfolioSections(new SimpleJSONCallback() {
            @Override
            public void handle(JSONObject json) {
                super.handle(json);
                sections = new Gson().fromJson(json.optJSONArray("sections").toString(), new TypeToken<ArrayList<PortfolioSection>>() {}.getType());
                // With no sections, section becomes null, but loadTeachers still runs.
                section = sections.isEmpty() ? null : sections.get(0);
                loadTeachers();
            }
        });
    }

    // endregion

    // region building form body

    public abstract void buildForm();

    /**
     * The dialog's button listener does nothing, so pressing it only dismisses the message. The
     * two error helpers below work the same way.
     */
    public final void showNoAttachmentError() {
        UIHelpers.showMessageDialog(getActivity(), R.string.error_title, R.string.portfolio_no_attachment, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
    }

    public final void showNullBlockError() {
        UIHelpers.showMessageDialog(getActivity(), R.string.error_title, R.string.portfolio_have_null_block, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
    }

    public final void showNumberFailError() {
        UIHelpers.showMessageDialog(getActivity(), R.string.error_title, R.string.portfolio_number_fail, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
    }

    /** A remote image's bytes, fetched on the upload's network thread when its length is first asked. */
    private static RequestBody remoteImageBody(final String url, final String fileExtension) {
        // Holds the downloaded bytes so the image is fetched at most once per body, however often
        // its length or content is requested.
        return new RequestBody() {
            private byte[] bytes;

            @Override
            public MediaType contentType() {
                return MediaType.parse("image/" + fileExtension);
            }

            @Override
            public long contentLength() throws IOException {
                if (bytes == null) {
                    // The download runs synchronously on whatever thread asks for the length or
                    // writes the body. A non-2xx status raises an IOException, which makes the
                    // upload fail.
                    try (Response response = APIHttpClient.getHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                        if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                        bytes = response.body().bytes();
                    }
                }
                return bytes.length;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // Makes sure the bytes are loaded even if the length was never asked for before
                // writing.
                contentLength();
                sink.write(bytes);
            }
        };
    }

    /**
     * Expects "attachments" to be a List of local paths or http(s) URLs, and expects the location,
     * both school years, the end date and the role to be present. Description, organisation, prize
     * names, service hours and approval teacher are optional.
     */
    public final MultipartBody.Builder buildMultipartBody(Map formValues) {

        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        List<String> imagePaths = (List<String>) formValues.get("attachments");
        int attachmentIndex = 0;
        for (String imagePath: imagePaths) {
            // The extension is the text after the last dot. "a/b/photo.jpg" gives "jpg", so the
            // part type is "image/jpg". A path with no dot gives the whole path, because
            // lastIndexOf returns -1.
            String fileExtension = imagePath.substring(imagePath.lastIndexOf('.') + 1);

            File file;
            // Remote images are taken from the image loader's disk cache rather than downloaded
            // again; one that is no longer there is fetched from the server as the upload is sent.
            if (imagePath.startsWith("http")) {
                // Looks the URL up in the image loader's disk cache. A cached file that is missing
                // falls through to the downloading body below.
                file = ImageLoader.getInstance().getDiskCache().get(imagePath);

                if (!file.exists()) {
                    file = null;
                }
            } else {
                file = new File(imagePath);
            }

            // Parts share the field "attachments[]" and are named Attachment1, Attachment2 and so
            // on, in list order.
            int attachId = ++attachmentIndex;
            builder.addFormDataPart("attachments[]", "Attachment" + attachId, file == null ? remoteImageBody(imagePath, fileExtension)
                    : RequestBody.create(MediaType.parse("image/" + fileExtension), file));
        }

        builder.addFormDataPart("sectionID", Integer.toString(sections.get(0).sectionID));

        builder.addFormDataPart("activityName", formValues.get("programmeNameEng").toString());

        builder.addFormDataPart("activityNameChi", formValues.get("programmeNameChi").toString());

        if (formValues.get("description") != null)
            builder.addFormDataPart("activityDescriptionChi", formValues.get("description").toString());

        if (formValues.get("organisation") != null)
            builder.addFormDataPart("organization", formValues.get("organisation").toString());

        if (formValues.get("prizeNameEng") != null)
            builder.addFormDataPart("prizeNameEng", formValues.get("prizeNameEng").toString());

        if (formValues.get("prizeNameChi") != null)
            builder.addFormDataPart("prizeNameChi", formValues.get("prizeNameChi").toString());

        // Only values 0 and 1 send a location part; any other value sends none.
        if (((SchoolStringOption)formValues.get("location")).value == 0) {
            builder.addFormDataPart("location", "InsideSchool");
        } else if (((SchoolStringOption)formValues.get("location")).value == 1) {
            builder.addFormDataPart("location", "OutsideSchool");
        }

        // The selected option's integer value is sent, not its label.
        int startYear = ((YearStringOption)formValues.get("startSchoolYear")).value;
        builder.addFormDataPart("startYear", Integer.toString(startYear));

        int endYear = ((YearStringOption)formValues.get("endSchoolYear")).value;
        builder.addFormDataPart("endYear", Integer.toString(endYear));

        // The date is formatted as year-month-day in the device's default time zone, through
        // Joda's DateTime.
        Date endDate = (Date)formValues.get("endDate");
        DateTime jodaEndDate = new DateTime(endDate);
        String dateStr = jodaEndDate.toString("yyyy-MM-dd");
        System.out.println(dateStr);

        // An entry that is null or has an empty string form is skipped. Otherwise the value must
        // be a Float, or the cast fails.
        if (formValues.get("serviceHours") != null && !formValues.get("serviceHours").toString().equals("")) {
            builder.addFormDataPart("serviceHours", ((Float) formValues.get("serviceHours")).toString());
        }

        builder.addFormDataPart("endDate", dateStr);


        // The role is required; its roleID is sent as a string.
        builder.addFormDataPart("roleID", Integer.toString(((PortfolioRole) formValues.get("participatingRole")).roleID));

        if (formValues.get("approvalTeacher") != null)
            builder.addFormDataPart("approvalTeacherID", Integer.toString(((PortfolioApprovalTeacher)formValues.get("approvalTeacher")).teacherID));

        // Each ticked category adds one "sLPCategories[]" part with its ID. If none is ticked, no
        // category part is sent.
        for (int i = 0; i < categoryTypes.size(); i++) {
            if (categoryTypes.get(i).ticked) {
                builder.addFormDataPart("sLPCategories[]",Integer.toString(categoryTypes.get(i).categoryID));
            }
        }

        return builder;
    }

    /**
     * A category row is matched when its tag equals the category's name. Its ticked flag is
     * flipped on every change event, whatever the new value is. Its Value is also stored in values
     * through the else branch.
     */
    public final void onValueChanged(RowDescriptor rowDescriptor, Value<?> oldValue, Value<?> newValue) {
        String tag = rowDescriptor.getTag();
        for (int i = 0; i < categoryTypes.size(); i++) {
            if (tag.equals(categoryTypes.get(i).getName())) {
                categoryTypes.get(i).setTicked(!categoryTypes.get(i).ticked);
            }
        }

        String prefix = "attachment";

        // Any tag that contains "attachment", such as "attachment2", is matched. It is stored as
        // tag-to-string in one shared map under "attachments" instead of as its own entry.
        if (tag.contains(prefix)) {
            Map<String, String> attachment;
            // Reuses the existing map so attachments from earlier rows are kept.
            if (this.values.containsKey("attachments")) {
                attachment = (Map<String, String>) this.values.get("attachments");
            } else {
                attachment = new HashMap<String, String>();
            }

            if (newValue != null) {
                // The value must be a String, such as an image path; a null newValue removes that
                // row's attachment.
                attachment.put(tag, (String) newValue.getValue());
            } else {
                attachment.remove(tag);
            }

            this.values.put("attachments", attachment);
        } else {
            // Other rows are stored as the Value wrapper itself, keyed by tag, not as the
            // unwrapped value.
            this.values.put(rowDescriptor.getTag(), newValue);
        }
    }

    // endregion
}
