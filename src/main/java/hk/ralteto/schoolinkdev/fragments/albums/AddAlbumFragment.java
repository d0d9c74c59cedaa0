/*
 * Shows a form for a new photo album's name and thumbnail, and uploads both as one multipart POST
 * to the albums REST endpoint. onCreateView binds the views. onActivityCreated then builds the
 * image display options and a Form that rejects an empty name. The picture dialog hands off to the
 * base picker's gallery or camera methods, and onGetImage previews the path it receives. Send goes
 * ahead only when the form validates and getFilePath is non-null. The network callbacks only
 * dismiss the progress indicator, and on an exception they also show an error dialog.
 */
package hk.ralteto.schoolinkdev.fragments.albums;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.throrinstudio.android.common.libs.validator.Form;
import com.throrinstudio.android.common.libs.validator.Validate;
import com.throrinstudio.android.common.libs.validator.validator.NotEmptyValidator;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseImagePickerFragment;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.network.APIHttpClient;
import hk.ralteto.schoolinkdev.network.RestClient;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class AddAlbumFragment extends BaseImagePickerFragment implements View.OnClickListener
{

    public EditText nameEditText;
    public Button sendButton;
    public ImageView attachedImageView;

    /**
     * One process-wide loader instance, so its disk cache is shared with the grid fragments.
     */
    public final ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Null until onActivityCreated runs; onGetImage passes it to every preview load.
     */
    public DisplayImageOptions displayOptions;

    /**
     * Built in onActivityCreated, so the send branch of onClick relies on that having run first.
     */
    public Form form;

    @Override
    public void onActivityCreated (Bundle savedInstanceState)
    {
        super.onActivityCreated (savedInstanceState);
        // The same three settings are repeated in both grid fragments.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // Previews are not kept in memory but are cached on disk, and EXIF orientation is applied
        // when decoding.
        builder.cacheInMemory(false);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        this.displayOptions = builder.build();

        // Form settings.

        this.form = new Form();

        // nameEditText is set in onCreateView, which the fragment lifecycle runs before
        // onActivityCreated, so the validator wraps a real view here.
        Validate vf = new Validate (nameEditText);
        vf.addValidator (new NotEmptyValidator (getActivity(), R.string.validator_empty));
        this.form.addValidates (vf);

    }

    @Override
    public void onResume ()
    {
        super.onResume();
        setTitle (R.string.new_album_title);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflating with a null parent means the layout_ attributes on the XML root are not
        // applied.
        View view = inflater.inflate (R.layout.fragment_add_album, null);
        this.nameEditText = view.findViewById (R.id.albumNameET);
        Button b = view.findViewById (R.id.chooseAlbumImage);
        // The choose button and the send button share this fragment as listener, and onClick tells
        // them apart by view id.
        b.setOnClickListener (this);
        this.attachedImageView = view.findViewById (R.id.attachedImage);

        // Send
        this.sendButton = view.findViewById(R.id.sendButton);
        this.sendButton.setOnClickListener (this);
        UIHelpers.setButtonStyle(sendButton, getContext());

        return view;
    }

    @Override
    public void onClick (View view)
    {

        if (view.getId () == R.id.chooseAlbumImage){
            showChoosePictureDialog();
        }
        else if(view.getId() == R.id.sendButton)
        {
            // Trigger form check
            // Every field's check runs, even after one has failed.
            boolean isValid = this.form.validate();

            // validate() is true only when the name field is non-empty.
            if(isValid) {

                // Check file present
                if( this.getFilePath() == null){
                    Toast.makeText(getActivity(), R.string.choose_album_thumbnail, Toast.LENGTH_SHORT).show();
                    // Returns before showProgress, so a missing thumbnail only shows a toast and
                    // opens no progress indicator.
                    return;
                }

                // Each path after this point reaches dismissProgress in one of the two callbacks
                // below.
                showProgress();

                // Collect data
                MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder()
                .addFormDataPart("PhotoAlbums[albumName]", this.nameEditText.getText().toString())
                .addFormDataPart("PhotoAlbums[published]", "1");

                // The album name and a fixed published value of "1" are already in the body; the
                // image is added as a third part named PhotoAlbums[albumImage].
                if(this.getFilePath() != null){
                    String imgPath = this.getFilePath();
                    File tmp = new File(imgPath);
                    // The part is labelled image/png whatever format the chosen file has, and
                    // tmp.getName() supplies the uploaded file name.
                    MediaType type = MediaType.parse("image/png");
                    RequestBody fileBody = RequestBody.create(type, tmp);
                    requestBodyBuilder.addFormDataPart("PhotoAlbums[albumImage]", tmp.getName(), fileBody);
                }
                MultipartBody formBody = requestBodyBuilder.build();
                // The relative path "/rest/photoAlbums" is turned into a full URL by
                // getAbsoluteUrl before the request is built.
                okhttp3.Request request = RestClient.requestBuilder(APIHttpClient.getAbsoluteUrl("/rest/photoAlbums"))
                        .post(formBody)
                        .build();

                // Initiate call
                APIHttpClient.FutureCallback callback = new APIHttpClient.FutureCallback() {
                    @Override
                    public void onGetData(int statusCode, Object data) {
                        // The payload is cast to a Gson JsonObject, so the wrapper from
                        // okJsonObjectCallback must deliver that type.
                        JsonObject resObj = (JsonObject)data;
                        // The callback can arrive off the main thread, so the UI change is posted
                        // to the UI thread.
                        runOnUiThread (new Runnable() {
                            @Override
                            public void run() {
                                dismissProgress();
                            }
                        });
                        if (statusCode == 200){
                            String body = resObj.toString();
                        }
                    }

                    @Override
                    public void onException(int statusCode, Exception exception) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgress();
                            }
                        });
                        // With a null exception only the progress indicator is dismissed and no
                        // dialog appears.
                        if(exception != null){
                            UIHelpers.showMessageDialog(getActivity(), R.string.network_error_title, R.string.network_error_message, null);
                            exception.printStackTrace();
                        }
                    }
                };

                // Runs asynchronously; onClick returns at once and the result arrives through callback.
                RestClient.getInstance().client.newCall(request).enqueue(APIHttpClient.okJsonObjectCallback(callback));

            }
        }

    }

    @Override
    public void showChoosePictureDialog () {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Item order fixes the index passed as which: 0 is camera and 1 is gallery.
        builder.setTitle(R.string.album_thumbnail_button)
                .setItems(new String[]{getString(R.string.choose_image_camera), getString(R.string.choose_image_gallery)}, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Gallery
                        if (which == 1) {
                            pickImage();
                        }
                        // Camera
                        else if (which == 0) {
                            pickCameraImage();
                        }

                    }
                });
        builder.show();
    }

    @Override
    public void onGetImage (String imagePath) {

        // Show chosen image.
        String strUri = Uri.fromFile (new File(imagePath)).toString();
        this.imageLoader.displayImage (strUri, this.attachedImageView, this.displayOptions);

    }
}
