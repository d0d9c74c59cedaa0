/*
 * Shows the pre-login landing screen: an information image and an enter button. onViewCreated
 * binds the views before onActivityCreated uses them. onActivityCreated registers the clicks and,
 * when a customer is loaded, requests the pages and loads the configured image. Tapping the image
 * pushes the public page list, and tapping the button pushes the login screen.
 */
package hk.ralteto.schoolinkdev.fragments.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseFragment;
import hk.ralteto.schoolinkdev.fragments.pages.PublicPageListFragment;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.managers.AppManager;
import hk.ralteto.schoolinkdev.models.AppSetting;
import hk.ralteto.schoolinkdev.network.APIHttpClient;
import hk.ralteto.schoolinkdev.models.CustomerInfo;

public class InformationFragment extends BaseFragment implements View.OnClickListener {

    public ImageView informationImage;
    public Button enterButton;

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the analytics screen name ("&cd") for hits sent by the tracker.
        tracker.set("&cd", "Information");

        informationImage.setOnClickListener(this);
        enterButton.setOnClickListener(this);

        // With no customer, both views still respond to taps, but no pages are requested and the
        // image keeps whatever the layout shows.
        CustomerInfo customer = application.getCustomer();
        if (customer != null) {
            // Passes no callback, so nothing in this fragment reacts to the result.
            AppManager.getPages(null);
            // A null setting skips the image load and leaves the layout's image in place.
            AppSetting setting = AppSetting.defaultSetting();
            if (setting != null) {
                ImageLoader loader = ImageLoader.getInstance();
                DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
                // Memory and disk caching let later visits show the image without refetching it.
                // considerExifParams honours the image's EXIF orientation.
                builder.cacheInMemory(true);
                builder.cacheOnDisk(true);
                builder.considerExifParams(true);
                // The setting stores a path that getAbsoluteUrl turns into a full URL for the
                // loader.
                loader.displayImage(APIHttpClient.getAbsoluteUrl(setting.informationImageFile), informationImage,
                        builder.build());

            }
        }
    }

    @Override
    public final void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.enterButton) {
            pushFragment(new LoginFragment());
        } else if (id == R.id.informationImage) {
            pushFragment(new PublicPageListFragment());
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_information, container, false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        setTitle(R.string.app_name);
        // Runs on every resume, so the menu is disabled again when the user returns here from a
        // pushed screen.
        disableSlidingMenu();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens here because onActivityCreated, which runs after this method, registers
        // listeners on these views.
        informationImage = view.findViewById(R.id.informationImage);
        enterButton = view.findViewById(R.id.enterButton);
        UIHelpers.setButtonStyle(enterButton, getContext());
    }
}
