/*
 * An image-loader listener that fades a loaded bitmap in over 500 ms, but only the first time each
 * image URI finishes loading in the process.
 */
package hk.ralteto.schoolinkdev.helpers;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Fades an image in the first time it is shown. */
public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

    static final Set<String> displayedImages = Collections.synchronizedSet(new HashSet<>());

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // add returns false for a URI already in the set, so a repeat load skips the fade; a null
        // bitmap is not recorded.
        if (loadedImage != null && displayedImages.add(imageUri)) {
            FadeInBitmapDisplayer.animate((ImageView) view, 500);
        }
    }
}
