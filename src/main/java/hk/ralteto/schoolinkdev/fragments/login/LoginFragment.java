/*
 * Signs a user in with a username and password, and shows the school's branding and startup pages
 * on the login screen. onViewCreated binds the views and routes the clicks. onActivityCreated
 * applies the stored customer's logo, colour and button visibility, and draws the startup-page
 * buttons twice: first from the stored pages, then again once the server's list arrives. login
 * posts the credentials. A successful reply goes through signIn, whose SignInSteps runs the
 * follow-up requests one after another and finally opens either the landing screen or a skippable
 * password change.
 */
package hk.ralteto.schoolinkdev.fragments.login;

import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseFragment;
import hk.ralteto.schoolinkdev.fragments.AboutSchoolFragment;
import hk.ralteto.schoolinkdev.fragments.ChangePasswordFragment;
import hk.ralteto.schoolinkdev.fragments.general.ForgetPasswordFragment;
import hk.ralteto.schoolinkdev.fragments.general.TechnicalSupportFragment;
import hk.ralteto.schoolinkdev.fragments.pages.StartupPageFragment;
import hk.ralteto.schoolinkdev.fragments.pages.StartupPageListFragment;
import hk.ralteto.schoolinkdev.helpers.APIHelper;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.managers.AppManager;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.CustomerInfo;
import hk.ralteto.schoolinkdev.models.StartupPage;
import hk.ralteto.schoolinkdev.network.APIHttpClient;
import hk.ralteto.schoolinkdev.workers.SyncWorkManager;

import java.util.List;
import java.util.WeakHashMap;

/**
 * Username and password login (POST /api/login), with the ways to the forgotten-password and
 * technical-support forms, the about page and the school's startup pages.
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {

    public ScrollView loginContainer;
    public ImageView schoolLogo;
    public TextView titleText;
    public EditText usernameInput, passwordInput;
    public Button loginButton, forgetPasswordButton, technicalSupportButton, aboutButton;
    public ImageButton ralteToLogoButton;
    public LinearLayout startupPages;
    /**
     * Kept so that onActivityCreated, which gets no view parameter, can pass the root to
     * setAppBackground.
     */
    public View rootView;

    /**
     * Makes the user in the server's login reply the default user, then fetches the user's info,
     * related users and this device's registration, starts a sync, shows the school's policies the
     * user has not accepted and opens the landing screen, or the password change when the reply asks
     * for one ("changePassword").
     */
    public static void signIn(BaseFragment fragment, JsonObject user) {
        // The login reply's JSON is mapped straight onto AppUser, which is marked as the default
        // user before replace() and the follow-up requests run.
        AppUser appUser = new Gson().fromJson(user, AppUser.class);
        appUser.isDefault = true;
        appUser.replace();
        // changePassword is true only when the key is present and true; a missing key counts as
        // false.
        AppManager.getUserInfo(new SignInSteps(fragment, user.has("changePassword") && user.get("changePassword").getAsBoolean()));
    }

    /**
     * Serves as the callback for every request in the chain, using step to know which request has
     * just answered.
     */
    static class SignInSteps implements AppManager.GetUserInfoCallback {
        final BaseFragment fragment;
        final Context context;
        final boolean changePassword;
        /**
         * Stays at 0 until getUserInfo answers, and each later answer moves it on by one.
         */
        int step = 0;

        SignInSteps(BaseFragment fragment, boolean changePassword) {
            this.fragment = fragment;
            this.context = fragment.application;
            this.changePassword = changePassword;
        }

        @Override
        public void onUserInfo() {
            next();
        }

        @Override
        public void onSuccess() {
            next();
        }

        @Override
        public void onFailure() {
            next();
        }

        /**
         * step++ reads the old value. The first answer (user info) starts the related-users
         * request, the second starts device registration, and the third finishes. Success and
         * failure advance alike, so a failed related-users or device request does not stop
         * sign-in.
         */
        void next() {
            switch (step++) {
                case 0:
                    AppManager.getRelatedUsers(this, null);
                    break;
                case 1:
                    AppManager.registerUserDevice(context, this);
                    break;
                default:
                    SyncWorkManager.startSync(context);
                    // The last step touches views, so it is posted to the UI thread; it also hides
                    // the progress that login showed.
                    fragment.runOnUiThread(() -> {
                        fragment.hideProgress();
                        AppManager.showAppPolicies(fragment.application, fragment.getActivity());
                        if (changePassword) {
                            ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();
                            // skipAllowed lets the user leave the password change without setting
                            // a new password.
                            changePasswordFragment.skipAllowed = true;
                            fragment.switchFragment(changePasswordFragment);
                        } else {
                            fragment.goToLanding();
                        }
                    });
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        loginContainer = view.findViewById(R.id.loginContainer);
        schoolLogo = view.findViewById(R.id.schoolLogo);
        titleText = view.findViewById(R.id.loginTitle);
        usernameInput = view.findViewById(R.id.username);
        passwordInput = view.findViewById(R.id.password);
        loginButton = view.findViewById(R.id.loginButton);
        forgetPasswordButton = view.findViewById(R.id.forgetPasswordButton);
        technicalSupportButton = view.findViewById(R.id.technicalSupportButton);
        aboutButton = view.findViewById(R.id.aboutButton);
        ralteToLogoButton = view.findViewById(R.id.ralteToLogo);
        startupPages = view.findViewById(R.id.startupPages);
        // All five buttons share this fragment's onClick, which tells them apart by view ID.
        for (View button : new View[] {loginButton, forgetPasswordButton, technicalSupportButton, aboutButton, ralteToLogoButton}) {
            button.setOnClickListener(this);
        }
        UIHelpers.setButtonStyle(loginButton, getContext());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tracker.set("&cd", "Login");

        // Without a stored customer the screen keeps its layout defaults, and only the app
        // background and startup pages are applied.
        CustomerInfo customer = application.getCustomer();
        if (customer != null) {
            // A missing or empty logo path leaves the layout's image. Otherwise the
            // server-relative path is made absolute and the image is cached in memory and on disk.
            if (customer.customerLogo != null && !customer.customerLogo.isEmpty()) {
                DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
                ImageLoader.getInstance().displayImage(APIHttpClient.getAbsoluteUrl(customer.customerLogo), schoolLogo, options);
            }
            ralteToLogoButton.setVisibility(customer.showRalteToLogo ? View.VISIBLE : View.GONE);
            aboutButton.setVisibility(customer.showAboutButtonInApp ? View.VISIBLE : View.GONE);
            titleText.setText(customer.getName());
            loginContainer.setBackgroundColor(UIHelpers.getColorFromString(customer.loginPageColor));
        }
        UIHelpers.setAppBackground(getActivity(), rootView);

        // Draws the already stored pages at once, then redraws after getStartupPages succeeds; on
        // failure the stored buttons stay.
        showStartupPages();
        AppManager.getStartupPages(new AppManager.CompletionCallback() {
            @Override
            public void onSuccess() {
                // The redraw is posted to the UI thread because it adds views.
                runOnUiThread(LoginFragment.this::showStartupPages);
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /** One button for each top-level startup page. */
    public void showStartupPages() {
        // There is nothing to fill before onViewCreated has bound the container.
        if (startupPages == null) return;
        // Cleared first because this runs twice per creation; without it the buttons would appear
        // twice.
        startupPages.removeAllViews();
        // Parent ID 0 selects the top-level pages. findSubPages returns an untyped list, hence the
        // cast.
        for (Object item : StartupPage.findSubPages(0)) {
            final StartupPage page = (StartupPage) item;
            Button button = new Button(getActivity());
            button.setText(page.getPageTitle());
            // page is final, so each button's lambda keeps its own page.
            button.setOnClickListener(v -> openStartupPage(page));
            startupPages.addView(button);
        }
    }

    /** A page with sub-pages opens as a list; a leaf opens in the app, or in the browser when not openInApp. */
    public void openStartupPage(StartupPage page) {
        List subPages = StartupPage.findSubPages(page.pageID);
        Bundle bundle = new Bundle();
        Fragment fragment;
        // Example: a page with two sub-pages opens StartupPageListFragment with parentPageID. A
        // leaf with openInApp false goes to the browser and returns before any fragment is made.
        // Any other leaf opens StartupPageFragment with pageID.
        if (subPages.size() > 0) {
            bundle.putInt("parentPageID", page.pageID);
            fragment = new StartupPageListFragment();
        } else if (!page.openInApp) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(page.getPageLink())));
            return;
        } else {
            bundle.putInt("pageID", page.pageID);
            fragment = new StartupPageFragment();
        }
        fragment.setArguments(bundle);
        pushFragment(fragment);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.loginButton) {
            login();
        } else if (id == R.id.forgetPasswordButton) {
            pushFragment(new ForgetPasswordFragment());
        } else if (id == R.id.technicalSupportButton) {
            pushFragment(new TechnicalSupportFragment());
        } else if (id == R.id.aboutButton) {
            pushFragment(new AboutSchoolFragment());
        } else if (id == R.id.ralteToLogo) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-vendor.example")));
        }
    }

    public void login() {
        // The button stays disabled and the progress stays shown until a failure re-enables it; on
        // success SignInSteps hides the progress at its last step.
        loginButton.setEnabled(false);
        showProgress();
        WeakHashMap<String, String> params = new WeakHashMap<>();
        // Only the username is trimmed; the password is encoded exactly as typed, spaces included.
        params.put("username", usernameInput.getText().toString().trim());
        params.put("password", APIHelper.encodePassword(passwordInput.getText().toString()));
        APIHttpClient.post("/api/login", params, new APIHttpClient.FutureCallback() {
            @Override
            public void onGetData(int statusCode, Object data) {
                JsonObject reply = (JsonObject) data;
                // A reply whose Success is false takes the failure path with its own status code
                // and a null exception.
                if (reply.get("Success").getAsBoolean()) signIn(LoginFragment.this, reply.get("Data").getAsJsonObject());
                else onException(statusCode, null);
            }

            @Override
            public void onException(int statusCode, Exception e) {
                runOnUiThread(() -> {
                    loginButton.setEnabled(true);
                    hideProgress();
                });
                // 403 shows the failed-login message. Any other code, including 200 with Success
                // false, shows the network error message.
                UIHelpers.showMessageDialog(getActivity(), R.string.login_fragment_failed_title,
                        statusCode == 403 ? R.string.login_fragment_failed_message : R.string.network_error_message, null);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so the title and the disabled sliding menu return when the user
        // comes back to this screen.
        setTitle(R.string.app_name);
        disableSlidingMenu();
    }
}
