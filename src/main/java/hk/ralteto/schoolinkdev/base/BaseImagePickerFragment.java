/*
 * Lets a fragment take a photo, pick a gallery image or pick files through the multipicker
 * library, and passes the first chosen image's path to the subclass through onGetImage. The pick
 * methods build a picker that opens an outside activity. Its result comes back in
 * onActivityResult, which rebuilds the picker if the fragment was recreated meanwhile and submits
 * the intent, so the library can call onImagesChosen. The shared filePath holds the camera's
 * output path until an image is chosen, then the chosen path. It is saved and restored under
 * "pickerPath" so a camera result can still be read after recreation.
 */
package hk.ralteto.schoolinkdev.base;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.kbeanie.multipicker.api.CacheLocation;
import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.FilePicker;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.callbacks.FilePickerCallback;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenFile;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.kbeanie.multipicker.core.threads.FileProcessorThread;
import com.kbeanie.multipicker.utils.LogUtils;

import hk.selnonor.chw.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseImagePickerFragment extends BaseFragment implements ImagePickerCallback, FilePickerCallback {

    /**
     * Returns true only when the permission is already granted. Otherwise it only launches the
     * request, whose outcome goes to the callback registered with code 0, and returns false, so
     * the caller has to try again later.
     */
    public boolean checkReadExternalStoragePermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            pickImagePermissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE);
            return false;
        }
        return true;
    }

    /**
     * Kept so onActivityResult can submit to the picker that started the pick. They are null after
     * the fragment is recreated, and are then rebuilt there.
     */
    private ImagePicker imagePicker;
    private CameraImagePicker cameraImagePicker;
    private FilePicker filePicker;

    /**
     * Set to the camera's output path before the camera opens, then replaced by the chosen image's
     * original path in onImagesChosen.
     */
    private String filePath;

    public String getFilePath() {
        return filePath;
    }

    // region onActivityCreated

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the camera output path that onSaveInstanceState stored, so a recreated fragment
        // can still find the photo in onActivityResult.
        if (savedInstanceState != null && savedInstanceState.containsKey("pickerPath")) {
            filePath = savedInstanceState.getString("pickerPath");
        }
    }

    // endregion

    // region onActivityResult

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or failed picks are ignored, so no callback runs for them.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Picker.PICK_IMAGE_DEVICE) {
                if (imagePicker == null) {
                    imagePicker = new ImagePicker(this);
                    imagePicker.setImagePickerCallback(this);
                }

                imagePicker.submit(intent);
            } else if (requestCode == Picker.PICK_IMAGE_CAMERA) {
                if (cameraImagePicker == null) {
                    cameraImagePicker = new CameraImagePicker(this);
                    cameraImagePicker.setImagePickerCallback(this);
                    // Only a newly built camera picker needs the saved output path; one made by
                    // pickCameraImage already knows where it wrote the photo.
                    cameraImagePicker.reinitialize(filePath);
                }

                cameraImagePicker.submit(intent);
            } else if (requestCode == Picker.PICK_FILE) {
                if (filePicker == null) {
                    filePicker = new FilePicker(this);
                    filePicker.setFilePickerCallback(this);
                }

                // Collect the picked file URIs and process them in the background
                ArrayList<String> uris = new ArrayList<>();
                // A null intent means no file list is built and no background processing starts.
                if (intent != null) {
                    String dataString = intent.getDataString();
                    // A single URI in the intent data is used instead of ClipData. URIs in a
                    // "uris" extra are added after either one, with no removal of duplicates.
                    if (dataString != null) {
                        LogUtils.d("FilePicker", "handleFileData: " + dataString);
                        uris.add(dataString);
                    } else if (intent.getClipData() != null) {
                        ClipData clipData = intent.getClipData();
                        LogUtils.d("FilePicker", "handleFileData: Multiple files with ClipData");
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            LogUtils.d("FilePicker",
                                    new StringBuilder("Item [").append(i).append("]: ").append(item.getUri().toString()).toString());
                            uris.add(item.getUri().toString());
                        }
                    }
                    if (intent.hasExtra("uris")) {
                        ArrayList<Uri> extraUris = intent.getParcelableArrayListExtra("uris");
                        for (int i = 0; i < extraUris.size(); i++) {
                            uris.add(extraUris.get(i).toString());
                        }
                    }

                    Activity activity = getActivity();
                    // Each URI becomes a ChosenFile marked with the documents directory type and
                    // type "file", for the processing thread to resolve.
                    ArrayList<ChosenFile> files = new ArrayList<>();
                    for (String uri : uris) {
                        ChosenFile file = new ChosenFile();
                        file.setQueryUri(uri);
                        file.setDirectoryType(Environment.DIRECTORY_DOCUMENTS);
                        file.setType("file");
                        files.add(file);
                    }
                    // Files are processed off the main thread, with copies cached in the app's
                    // internal directory. Results are reported through the callback set on the
                    // next line.
                    FileProcessorThread thread = new FileProcessorThread(activity, files, CacheLocation.INTERNAL_APP_DIR);
                    thread.setFilePickerCallback(this);
                    thread.start();
                }
            }
        }
    }

    /**
     * Picker errors are dropped here unless a subclass overrides this.
     */
    @Override
    public void onError(String message) {

    }

    // endregion

    // region PickerCallback

    @Override
    public void onImagesChosen(List<ChosenImage> images) {
        // Only the first image is used. An empty list leaves filePath unchanged and does not call
        // onGetImage. filePath is assigned before onGetImage runs, so getFilePath already returns
        // the new path inside it.
        if (images.size() > 0) {
            onGetImage(this.filePath = images.get(0).getOriginalPath());
        }
    }

    /**
     * Files from the processing thread arrive here; this class does nothing with them, so a
     * subclass must override it to use them.
     */
    @Override
    public void onFilesChosen(List<ChosenFile> files) {

    }

    // endregion

    public abstract void onGetImage(String path);

    // region onSaveInstanceState

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the pending camera path so onActivityCreated can restore it after the fragment is
        // recreated.
        outState.putString("pickerPath", this.filePath);
        super.onSaveInstanceState(outState);
    }

    // endregion

    // region Permissions

    private final ActivityResultLauncher<String> pickImagePermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), new PermissionResultCallback(this, 0));

    /**
     * Each launcher is registered as a field initializer, which happens at construction, before
     * the fragment is created, as registerForActivityResult requires. The integer tells the shared
     * callback type which request answered.
     */
    private final ActivityResultLauncher<String> cameraPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), new PermissionResultCallback(this, 1));

    private final ActivityResultLauncher<String> filePermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), new PermissionResultCallback(this, 2));

    // endregion

    // region Picker Initialization

    public void pickCameraImage() {
        // Without camera permission only the request is made; the camera does not open, and the
        // user has to start the pick again.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA);
        } else {
            // A new picker replaces any earlier one on each call. It caches in the app's internal
            // directory and skips metadata and thumbnail generation.
            this.cameraImagePicker = new CameraImagePicker(this);
            cameraImagePicker.setCacheLocation(CacheLocation.INTERNAL_APP_DIR);
            cameraImagePicker.setImagePickerCallback(this);
            cameraImagePicker.shouldGenerateMetadata(false);
            cameraImagePicker.shouldGenerateThumbnails(false);
            // The returned path is where the photo will be written; it is needed again in
            // onActivityResult to read the image back. A failure is reported to onError.
            String pickerPath = cameraImagePicker.pickImage();

            // Kept so the path survives recreation and can be passed to reinitialize when the
            // result arrives.
            this.filePath = pickerPath;
        }
    }

    /**
     * The gallery result returns through onActivityResult under PICK_IMAGE_DEVICE and then reaches
     * onImagesChosen.
     */
    public void pickImage() {
        this.imagePicker = new ImagePicker(this);
        imagePicker.setCacheLocation(CacheLocation.INTERNAL_APP_DIR);
        imagePicker.setImagePickerCallback(this);
        imagePicker.shouldGenerateMetadata(false);
        imagePicker.shouldGenerateThumbnails(false);
        imagePicker.pickImage();
    }

    /**
     * The result is handled in the PICK_FILE branch of onActivityResult. That branch builds its
     * own file list from the intent rather than submitting the intent to this picker.
     */
    public void pickFile() {
        this.filePicker = new FilePicker(this);
        filePicker.setCacheLocation(CacheLocation.INTERNAL_APP_DIR);
        filePicker.setFilePickerCallback(this);
        filePicker.pickFile();
    }

    // endregion

    // region Camera / Photo Album Selection

    public void showChoosePictureDialog() {

        // Item order matters: index 0 is the camera and index 1 is the gallery, matching the check
        // in onClick.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.album_thumbnail_button)
                .setItems(new String[]{
                                getString(R.string.choose_image_camera),
                                getString(R.string.choose_image_gallery)
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Any index other than 0 opens the gallery.
                                if (which == 0) {
                                    pickCameraImage();
                                } else {
                                    pickImage();
                                }
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Runs only when the dialog is dismissed without a choice, for example
                        // with back or a tap outside it. Choosing an item does not call it.
                        onCancelPictureDialog();
                    }
                });
        builder.show();
    }

    /**
     * An empty hook for subclasses that need to react when the user closes the chooser without
     * picking.
     */
    public void onCancelPictureDialog() {

    }

    // endregion

}
