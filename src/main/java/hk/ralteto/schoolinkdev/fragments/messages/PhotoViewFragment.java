/*
 * Shows one image full screen, loading its "imageUrl" argument into the view bound in
 * onCreateView.
 */
package hk.ralteto.schoolinkdev.fragments.messages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseFragment;

/**
 * One photo ("imageUrl") over the whole screen.
 */
public class PhotoViewFragment extends BaseFragment {

    public String imageUrl;
    public ImageView photoView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_view, container, false);
        photoView = view.findViewById(R.id.photoView);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        imageUrl = getArguments().getString("imageUrl");
        // Uses ImageLoader's default display options, unlike the login screen's logo, which sets
        // its cache options explicitly.
        ImageLoader.getInstance().displayImage(imageUrl, photoView);
    }
}
