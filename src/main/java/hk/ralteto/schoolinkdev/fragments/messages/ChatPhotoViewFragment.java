/*
 * Shows a chat photo with a tinted share action. Choosing share reloads the image at imageUrl
 * through the shared Universal Image Loader instance. Once the bitmap arrives, SaveImageTask runs
 * on a new thread, writes it as a JPEG into the cache directory and opens a send chooser with a
 * FileProvider URI. The file name comes from the "imageName" argument, which onActivityCreated
 * stores and which the load listener reads only when loading completes.
 */
package hk.ralteto.schoolinkdev.fragments.messages;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseTask;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class ChatPhotoViewFragment extends PhotoViewFragment {

    public final ImageLoader imageLoader = ImageLoader.getInstance();
    public String imageName;

    /**
     * Writes the bitmap to the cache directory and opens a send chooser for it. The context and name
     * are weak references, so either may be cleared before run executes; the bitmap is held, as the
     * task may have the only reference to it.
     */
    public static class SaveImageTask extends BaseTask {

        public WeakReference<Context> contextRef;
        public WeakReference<String> fileNameRef;
        public Bitmap bitmap;

        @Override
        public void run() {
            Context context = contextRef.get();

            try {
                // A cleared context or name reference, or a null name, makes this line throw
                // NullPointerException, which the second catch prints, so nothing is written or
                // shared.
                File imageFile = new File(context.getCacheDir(), fileNameRef.get());
                // A file left by an earlier share under the same name is deleted before writing.
                if (imageFile.exists())
                    imageFile.delete();

                FileOutputStream fos = new FileOutputStream(imageFile);

                // Quality 100 keeps full JPEG quality, and the output is always JPEG whatever the
                // source format, which matches the image/jpeg type set on the intent.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();

                // The authority must match a FileProvider declared for this package with a path
                // covering the cache directory, or getUriForFile throws IllegalArgumentException,
                // which neither catch below handles.
                String authority = context.getPackageName() + ".provider";
                final Uri fileUri = FileProvider.getUriForFile(context, authority, imageFile);
                // The chooser is started through the handler inherited from BaseTask instead of
                // directly from this worker thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                        sendIntent.setType("image/jpeg");

                        context.startActivity(Intent.createChooser(sendIntent, null));
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.message_share, menu);

        // The share icon is taken as the first menu item, so this depends on the superclass adding
        // no item before message_share.
        MenuItem shareMenuItem = menu.getItem(0);
        Drawable drawable = shareMenuItem.getIcon();
        // mutate gives this icon its own state, so the color filter does not tint other uses of
        // the same drawable resource.
        drawable.mutate();
        drawable.setColorFilter(UIHelpers.getTopBarTextColor(getContext()), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only completion acts; a failed or cancelled load saves and shows nothing.
        ImageLoadingListener loadingListener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                SaveImageTask task = new SaveImageTask();
                task.contextRef = new WeakReference<>(getContext());
                task.fileNameRef = new WeakReference<>(imageName);
                task.bitmap = loadedImage;
                // Compressing and writing the file run on a new plain thread, off the thread that
                // delivers this callback.
                new Thread(task).start();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        };

        // Only the share item reloads the image and shares it.
        if (item.getItemId() == R.id.share) imageLoader.loadImage(imageUrl, loadingListener);

        // The superclass result is returned even when the share item has started a load.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this the fragment's onCreateOptionsMenu is not called, so the share item never
        // appears.
        setHasOptionsMenu(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getArguments must be non-null here; a missing key leaves imageName null, which later
        // ends as the caught NullPointerException in SaveImageTask.
        imageName = getArguments().getString("imageName");
    }
}
