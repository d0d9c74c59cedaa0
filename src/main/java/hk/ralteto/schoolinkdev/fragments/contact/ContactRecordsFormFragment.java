/*
 * Lets the user write a contact record about one listed user, optionally attach a picture, and
 * send it to the server after entering a password. onCreateView binds the views. onActivityCreated
 * fills the spinner from the related users and wires both buttons to onClick. onClick either opens
 * the picture-source dialog or validates the form and asks for a password, which goes to
 * submitRecord. submitRecord posts a multipart form and, on a successful reply, stores the
 * returned record and closes the screen. onGetImage previews a picked path, while submitRecord
 * attaches whatever getFilePath returns.
 */
package hk.ralteto.schoolinkdev.fragments.contact;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.throrinstudio.android.common.libs.validator.Form;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseImagePickerFragment;
import hk.ralteto.schoolinkdev.helpers.APIHelper;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.ContactRecords;
import hk.ralteto.schoolinkdev.network.APIHttpClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class ContactRecordsFormFragment extends BaseImagePickerFragment implements View.OnClickListener {

    /**
     * Default user read once in onActivityCreated and used only as the fallback spinner entry;
     * submitRecord reads the default user again for the sender ID.
     */
    public AppUser currentUser;
    /**
     * Users offered in the spinner, index-aligned with studentNames so a spinner position picks
     * the matching user; may gain currentUser at index 0.
     */
    public List relatedUsers;
    /**
     * Spinner labels backing the ArrayAdapter; filled in onActivityCreated in the same order as
     * relatedUsers.
     */
    public final ArrayList studentNames = new ArrayList();
    public Spinner studentSpinner;
    public EditText contentInput;
    public Button attachButton;
    public ImageView attachedImageView;
    public Button sendButton;

    /**
     * Created in onActivityCreated and checked in onClick before the password prompt; no
     * validators are added in this class.
     */
    public Form form;

    /**
     * Built in onActivityCreated and used by onGetImage for the attachment preview.
     */
    public DisplayImageOptions displayOptions;
    public final ImageLoader imageLoader = ImageLoader.getInstance();

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_contact_record_form, null);

        studentSpinner = rootView.findViewById(R.id.selectStudent);
        contentInput = rootView.findViewById(R.id.content);
        attachButton = rootView.findViewById(R.id.chooseAttachment);
        attachedImageView = rootView.findViewById(R.id.attachedImage);
        sendButton = rootView.findViewById(R.id.sendButton);
        UIHelpers.setButtonStyle(sendButton, getContext());

        return rootView;
    }

    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(R.string.contact_records_create_title);

        // Memory caching is off and disk caching on; considerExifParams rotates camera photos
        // according to their EXIF orientation tag.
        DisplayImageOptions.Builder options_builder = new DisplayImageOptions.Builder();
        options_builder.cacheInMemory(false);
        options_builder.cacheOnDisk(true);
        options_builder.considerExifParams(true);
        this.displayOptions = options_builder.build();

        this.application.initialize();
        currentUser = AppUser.getDefaultUser();

        relatedUsers = AppUser.getRelatedUsers();
        // Names are appended in iteration order, which keeps studentNames[i] the name of
        // relatedUsers[i].
        for (Iterator i = relatedUsers.iterator(); i.hasNext();) {
            AppUser user = (AppUser) i.next();
            studentNames.add(user.getName());
        }

        // Add the user himself at the top when there are no related users
        if (!currentUser.hideUserTab() && relatedUsers.size() <= 0) {
            // With zero related users and the tab not hidden, both lists become the single entry
            // currentUser. If the tab is hidden they stay empty, and submitRecord later stops with
            // the no-class message.
            relatedUsers.add(0, currentUser);
            studentNames.add(0, currentUser.getName());
        }

        // Create the adapter and set it to the dropdown list
        ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, studentNames);
        // The spinner starts at position 0, so the first listed user is chosen unless the user
        // changes it.
        this.studentSpinner.setAdapter(adapter);

        // Attach actions to button
        this.attachButton.setOnClickListener(this);
        this.sendButton.setOnClickListener(this);

        this.form = new Form();
    }

    /**
     * Shared listener for both buttons, dispatched on the clicked view's ID; any other view does
     * nothing.
     */
    public final void onClick(View v) {
        // Select attachment
        if (v.getId() == R.id.chooseAttachment) {
            this.showChoosePictureDialog();
            return;
        }

        // Send request
        if (v.getId() == R.id.sendButton) {
            // Every validator runs, so each can flag its own field.
            boolean valid = this.form.validate();
            if (valid) {

                // Nothing is sent until a password is entered; the typed password reaches
                // submitRecord as is and is encoded there.
                UIHelpers.showPasswordConfirmDialog(
                        this.getActivity(),
                        R.string.contact_records_confirm_title,
                        R.string.contact_records_confirm_message,
                        new UIHelpers.OnPasswordConfirmListener() {
                            public void onConfirm(DialogInterface dialog, String password) {
                                submitRecord(password);
                            }
                        });
            }
        }
    }

    public final void onGetImage(String path) {
        String filePath = Uri.fromFile(new File(path)).toString();
        imageLoader.displayImage(filePath, this.attachedImageView, displayOptions);
    }

    public final void submitRecord(final String password) {
        // With no related users and the user tab hidden nobody is listed, so there is no one to
        // write about.
        if (this.relatedUsers.isEmpty()) {
            UIHelpers.showMessageDialog(getActivity(), R.string.error_title, R.string.contact_records_error_no_class, null);
            return;
        }
        // Shown only after the empty check, so the early return never leaves the progress
        // indicator up; both network callbacks hide it.
        this.showProgress();

        int submitUserID = AppUser.getDefaultUser().userID;
        // Relies on relatedUsers and studentNames being in the same order.
        int relatedUserID = ((AppUser) this.relatedUsers.get(this.studentSpinner.getSelectedItemPosition())).userID;

        // Build multipart form
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        // The bracketed names group these fields under ContactRecords in the posted form; the
        // sender is the default user, the subject is the spinner choice.
        multipartBuilder.addFormDataPart("ContactRecords[submitUserID]", Integer.toString(submitUserID));
        multipartBuilder.addFormDataPart("ContactRecords[relatedUserID]", Integer.toString(relatedUserID));
        multipartBuilder.addFormDataPart("ContactRecords[content]", this.contentInput.getText().toString());
        // The password is sent in APIHelper's encoded form, not as typed.
        multipartBuilder.addFormDataPart("password", APIHelper.encodePassword(password));

        // Add attachment file if necessary
        if (this.getFilePath() != null) {
            File file = new File(this.getFilePath());
            // The file is sent under its own name and always labelled image/png, whatever format
            // it actually has.
            multipartBuilder.addFormDataPart(
                    "ContactRecords[attachmentFile]",
                    file.getName(),
                    RequestBody.create(MediaType.parse("image/png"), file));
        }
        // The callbacks post hideProgress through runOnUiThread, so they can be invoked off the UI
        // thread.
        APIHttpClient.post("/api/contactSubmitRecord", multipartBuilder.build(), new APIHttpClient.FutureCallback() {
            // The status code picks the message: 403 shows the refused-record text, 500 the
            // no-class text, and any other code the network error. When e is null nothing is
            // shown.
            public void onException(int statusCode, Exception e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        hideProgress();
                    }
                });
                if (e != null) {
                    if (statusCode == 403) {
                        UIHelpers.showMessageDialog(
                                getActivity(),
                                R.string.contact_records_error_title,
                                R.string.contact_records_error_message,
                                null);
                    } else if (statusCode == 500) {
                        UIHelpers.showMessageDialog(
                                getActivity(),
                                R.string.error_title,
                                R.string.contact_records_error_no_class,
                                null);
                    }
                    else {
                        UIHelpers.showMessageDialog(
                                getActivity(),
                                R.string.network_error_title,
                                R.string.network_error_message,
                                null);
                    }
                    e.printStackTrace();
                }
            }

            // Only status 200 leads to a dialog; any other code just hides the progress indicator.
            // The reply object is cast to JsonObject.
            public void onGetData(int statusCode, Object object) {
                JsonObject json = (JsonObject) object;
                runOnUiThread(new Runnable() {
                    public void run() {
                        hideProgress();
                    }
                });
                // A 200 reply with success false (the server refused the record) is reported as not
                // sent, and the form stays; otherwise the record is kept and the success dialog shown.
                if (statusCode == 200) {
                    if (json.get("success").getAsBoolean()) {
                        // The returned "data" object is stored through ContactRecords before the
                        // success dialog appears.
                        ContactRecords.handleJsonObject(json.get("data").getAsJsonObject());
                    } else {
                        UIHelpers.showMessageDialog(getActivity(), R.string.contact_records_error_title, R.string.contact_records_error_message, null);
                        return;
                    }
                    UIHelpers.showMessageDialog(
                            getActivity(),
                            R.string.contact_records_success_title,
                            R.string.contact_records_success_message,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int i) {
                                    // Closing the success dialog pops this form and returns to the
                                    // previous screen.
                                    popFragment();
                                }
                            });
                }
            }
        });
    }

    /**
     * Item 0 starts the camera picker; any other index, here only 1, opens the gallery picker.
     */
    public final void showChoosePictureDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setTitle(R.string.contact_records_choose_attachment)
                .setItems(
                        new String[] {
                                this.getString(R.string.choose_image_camera), this.getString(R.string.choose_image_gallery)
                        },
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    ContactRecordsFormFragment.this.pickCameraImage();
                                } else {
                                    ContactRecordsFormFragment.this.pickImage();
                                }
                            }
                        });
        builder.show();
    }
}
