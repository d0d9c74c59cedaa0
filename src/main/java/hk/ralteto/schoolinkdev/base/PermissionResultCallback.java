package hk.ralteto.schoolinkdev.base;

import androidx.activity.result.ActivityResultCallback;

/**
 * Picks again once the permission asked for a pick is granted: 0 gallery image, 1 camera photo,
 * 2 file.
 */
public class PermissionResultCallback implements ActivityResultCallback<Boolean> {

    public final BaseImagePickerFragment fragment;
    public final int kind;

    public PermissionResultCallback(BaseImagePickerFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onActivityResult(Boolean granted) {
        // A denied permission ends here, with no pick and no message.
        if (!granted) return;
        // Any kind other than 0 or 1 picks a file.
        if (kind == 0) fragment.pickImage();
        else if (kind == 1) fragment.pickCameraImage();
        else fragment.pickFile();
    }
}
