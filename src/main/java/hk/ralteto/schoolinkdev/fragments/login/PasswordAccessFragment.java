/*
 * Guards a screen with a page password. onViewCreated binds the views, and onActivityCreated
 * applies the customer's logo, name, colour and optional buttons. onClick posts the encoded
 * password with a LoginAccessCallback. While the request runs, the login button is disabled and
 * progress is shown, and LoginFailedRunnable undoes both on failure. The static accessors let
 * those package callbacks reach the fragment's tracker and application.
 */
package hk.ralteto.schoolinkdev.fragments.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.SelnoNorApplication;
import hk.ralteto.schoolinkdev.base.BaseFragment;
import hk.ralteto.schoolinkdev.fragments.AboutSchoolFragment;
import hk.ralteto.schoolinkdev.helpers.APIHelper;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.models.CustomerInfo;
import hk.ralteto.schoolinkdev.network.APIHttpClient;

import java.util.WeakHashMap;

/**
 * 需输入密码才能进入的页面
 */
public class PasswordAccessFragment extends BaseFragment implements View.OnClickListener {

    public ScrollView loginContainer;
    public Button loginButton;
    public Button aboutButton;
    public ImageView schoolLogo;
    public EditText passwordInput;
    public TextView titleText;
    public View rootView;
    public ImageButton ralteToLogoButton;

    // Let the login callbacks in this package reach the fragment's tracker and application
    public static Tracker getTrackerFor(PasswordAccessFragment fragment) {
        return fragment.tracker;
    }

    public static SelnoNorApplication getApplicationOf(PasswordAccessFragment fragment) {
        return fragment.application;
    }

    /**
     * Returns the same tracker as getTrackerFor.
     */
    public static Tracker getTrackerFrom(PasswordAccessFragment fragment) {
        return fragment.tracker;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tracker.set("&cd", "PasswordAccess");

        loginButton.setOnClickListener(this);
        // Registered even when no customer is loaded, so the about button still responds in that
        // case.
        aboutButton.setOnClickListener(this);

        final CustomerInfo customer = application.getCustomer();
        if (customer != null) {
            // The logo loads only when the path is non-null and non-empty; otherwise the layout's
            // own image stays.
            if (customer.customerLogo != null && !customer.customerLogo.isEmpty()) {
                ImageLoader loader = ImageLoader.getInstance();
                DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
                builder.cacheInMemory(true);
                builder.cacheOnDisk(true);
                builder.considerExifParams(true);
                loader.displayImage(APIHttpClient.getAbsoluteUrl(application.getCustomer().customerLogo),
                        schoolLogo, builder.build());

            }
            // When showRalteToLogo is false, the button is hidden and never gets a listener, so
            // its click branch cannot run.
            if (!customer.showRalteToLogo) {
                ralteToLogoButton.setVisibility(View.GONE);
            } else {
                ralteToLogoButton.setOnClickListener(this);
            }
            if (!customer.showAboutButtonInApp) {
                aboutButton.setVisibility(View.GONE);
            } else {
                aboutButton.setOnClickListener(this);
            }
            titleText.setText(customer.getName());
            // The customer's colour string is converted by UIHelpers before it is applied to the
            // container.
            loginContainer.setBackgroundColor(UIHelpers.getColorFromString(customer.loginPageColor));
        }
        // This sits outside the customer check, so the app background is applied even without a
        // customer.
        UIHelpers.setAppBackground(getActivity(), rootView);
    }

    @Override
    public final void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.loginButton) {
            // Disabling the button first blocks duplicate submissions while the request is
            // pending.
            loginButton.setEnabled(false);
            showProgress();
            WeakHashMap<String, String> params = new WeakHashMap<>();
            // Only the output of APIHelper.encodePassword is put in the request parameters, never
            // the raw input text.
            params.put("loginPagePassword", APIHelper.encodePassword(passwordInput.getText().toString()));
            APIHttpClient.post("/api/grantLoginPageAccess", params, new LoginAccessCallback(this));
        } else if (id == R.id.aboutButton) {
            pushFragment(new AboutSchoolFragment());
        } else if (id == R.id.ralteToLogo) {
            // Opens the logo's link in an external app through ACTION_VIEW.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-vendor.example")));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_password_access, container, false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        setTitle(R.string.app_name);
        // Runs on every resume, so the menu stays disabled after returning from
        // AboutSchoolFragment.
        disableSlidingMenu();

    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keeps the root view so that onActivityCreated can pass it to setAppBackground.
        rootView = view;
        loginContainer = view.findViewById(R.id.loginContainer);
        schoolLogo = view.findViewById(R.id.schoolLogo);
        ralteToLogoButton = view.findViewById(R.id.ralteToLogo);
        titleText = view.findViewById(R.id.loginTitle);
        passwordInput = view.findViewById(R.id.password);
        loginButton = view.findViewById(R.id.loginButton);
        aboutButton = view.findViewById(R.id.aboutButton);
        UIHelpers.setButtonStyle(loginButton, getContext());
    }
}
